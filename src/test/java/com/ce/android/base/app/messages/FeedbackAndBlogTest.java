package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.fragment.BlogWebViewFragment;
import com.ce.android.base.app.fragment.ContactUsFragment;
import com.ce.android.base.app.fragment.FeedbackFragment;

import org.junit.Test;

/**
 * C6: the feedback form, the contact page and the blog, shown in the main screen the way it shows
 * a section's fragment (no entry of the shipped brand leads to them).
 */
public class FeedbackAndBlogTest extends MessagesTestSupport {

    private void show(Fragment fragment, String title) {
        ((MainActivity) app.current()).replaceFragment(fragment, title, title);
        app.settle();
    }

    @Test
    public void feedbackWithoutAMessageIsRefusedAndTheContactPageShows() {
        launchSignedIn();
        show(new FeedbackFragment(), "Feedback");
        app.tap("submit_button");
        assertEquals("Please enter your feedback.", String.valueOf(((TextView) app.find("feedback_message")).getError()));

        show(new ContactUsFragment(), "Contact us");
        assertShown("Contact us");
    }

    @Test
    public void blogLoadsTheBrandsPageAndKeepsItsLinksInTheView() {
        launchSignedIn();
        show(new BlogWebViewFragment(), "Blog");
        WebView page = (WebView) app.find("fragment_blog_web_view");
        assertEquals("www.brandsite.example", shadowOf(page).getLastLoadedUrl());

        // a script link is left to the page, an ordinary link opens in the view
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "javascript:void(0)");
        assertEquals("www.brandsite.example", shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "https://www.brandsite.example/news");
        assertEquals("https://www.brandsite.example/news", shadowOf(page).getLastLoadedUrl());
    }
}
