/* Run in the brand's blog page after each load (BlogWebViewFragment). The lines are joined
   without breaks, so every statement ends with a semicolon and comments use this form only.
   The app has its own bar and buttons: the site's header, footer and navigation are hidden, and
   the page is drawn on the app's background. */
(function () {
    var selectors = ['header', 'footer', 'nav', '.site-header', '.site-footer', '.cookie-banner'];
    for (var i = 0; i < selectors.length; i++) {
        var nodes = document.querySelectorAll(selectors[i]);
        for (var j = 0; j < nodes.length; j++) {
            nodes[j].style.display = 'none';
        }
    }
    if (document.body) {
        document.body.style.backgroundColor = 'transparent';
    }
})();
