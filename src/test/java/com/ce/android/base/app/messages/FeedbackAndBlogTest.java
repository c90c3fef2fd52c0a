package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.fragment.BlogWebViewFragment;
import com.ce.android.base.app.fragment.ContactUsFragment;
import com.ce.android.base.app.fragment.FeedbackFragment;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The feedback form, the contact page and the blog, opened from the drawer entries of a brand
 * that lists them (the shipped brand does not).
 */
public class FeedbackAndBlogTest extends MessagesTestSupport {

    @Before
    public void aBrandWithFeedbackContactAndBlog() {
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(new BaseOrderBrandProperties(RuntimeEnvironment.getApplication()) {
            @Override
            public List<DrawerMenuItem> getDrawerMenuItems() {
                List<DrawerMenuItem> items = super.getDrawerMenuItems();
                items.add(new DrawerMenuItem("Feedback", FeedbackFragment.class.getSimpleName()));
                items.add(new DrawerMenuItem("Contact", ContactUsFragment.class.getSimpleName()));
                items.add(new DrawerMenuItem("Blog", BlogWebViewFragment.class.getSimpleName()));
                return items;
            }
        });
    }

    @Test
    public void feedbackWithoutAMessageIsRefusedAndTheContactPageShows() {
        launchSignedIn();
        open("Feedback").tap("submit_button");
        assertEquals("Please enter your feedback.", String.valueOf(((TextView) app.find("feedback_message")).getError()));

        open("Contact");
        assertShown("Contact us");
    }

    @Test
    public void blogLoadsTheBrandsPageAndKeepsItsLinksInTheView() {
        launchSignedIn();
        open("Blog");
        WebView page = (WebView) app.find("fragment_blog_web_view");
        assertEquals("www.brandsite.example", shadowOf(page).getLastLoadedUrl());

        // a script link is left to the page, an ordinary link opens in the view
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "javascript:void(0)");
        assertEquals("www.brandsite.example", shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "https://www.brandsite.example/news");
        assertEquals("https://www.brandsite.example/news", shadowOf(page).getLastLoadedUrl());

        // the device turns while a page loads: the page finishes for the blog that is gone
        app.current().recreate();
        app.settle();
        client.onPageFinished(page, "https://www.brandsite.example/news");
    }
}
