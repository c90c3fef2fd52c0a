/*
 * Each test reaches the Logo T-Shirt in the kiosk menu's Merchandise group and drives its action
 * button or its Twitter or Facebook share through the screens. Every test but the last starts from
 * openProduct. The last one launches without remembered credentials, so the buttons ask the user
 * to sign in first. Share tests end on the check-in result screen, whose title names the network
 * and whose content lists rewards.
 */
package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ce.android.base.app.activity.AuthenticationActivity;
import com.ce.android.base.app.activity.CheckInResultActivity;
import com.ce.android.base.app.activity.ProductActionActivity;
import com.ce.android.base.app.activity.ProductDetailActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A product that is not sold in the app: its action screen, and a share to Twitter or
 * Facebook that earns the reward content; a tweet over the length limit is refused.
 */
public class ProductShareTest extends MenuTestSupport {

    /**
     * The class check fails the test at once if a tap led somewhere other than the product's
     * detail screen, instead of failing later on a missing view.
     */
    private void openProduct() {
        openKioskMenu(new Brand());
        app.pick("Menu");
        pickRow("group_list_grid_view", "Merchandise");
        app.pick("Logo T-Shirt");
        assertEquals(ProductDetailActivity.class, app.current().getClass());
    }

    @Test
    public void aProductShareReachesTheRewardContent() throws Exception {
        // A Twitter composer activity is registered with an ACTION_SEND filter for image types in
        // the default category, so the app's implicit image share resolves to an installed Twitter
        // app.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter takesImages = new IntentFilter(Intent.ACTION_SEND, "image/*");
        takesImages.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, takesImages);
        openProduct();
        app.tap("product_action_button");
        // The action screen must show the same product's name, proving it was opened for this
        // product.
        assertEquals(ProductActionActivity.class, app.current().getClass());
        assertEquals("Logo T-Shirt", text("product_action_title"));

        // the share asks for the storage permissions, which the user allows
        app.back().tap("product_detail_share_button").tap("custom_social_share_dialog__share_via_twitter").allow();
        app.tap("custom_twitter_composer_dialog_button_post");
        // the installed Twitter app gets the image through the app's file provider
        assertEquals("content", ((Uri) app.sentOutside().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        // The reward screen carries the shared product's id as its postId.
        assertEquals("item-tshirt", app.current().getIntent().getStringExtra("postId"));
        assertEquals("Thanks for sharing on Twitter! Your rewards:", text("check_in_result_title_text_view"));
        assertTrue(app.screen(), app.screen().contains("check_in_result_reward_title"));
    }

    @Test
    public void aFacebookShareReachesTheRewardContent() {
        openProduct();
        // This is called before the share is tapped, so it applies to the Facebook screen that
        // this share opens.
        FacebookActivity.setNextShared();
        app.tap("product_detail_share_button").tap("custom_social_share_dialog_share_via_facebook").allow();
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        assertEquals("Thanks for sharing on Facebook! Your rewards:", text("check_in_result_title_text_view"));
        assertTrue(app.screen(), app.screen().contains("check_in_result_reward_title"));
    }

    @Test
    public void aTweetOverTheLimitIsRefused() {
        openProduct();
        app.tap("product_detail_share_button").tap("custom_social_share_dialog__share_via_twitter").allow();
        // Twelve blocks of ten digits make 120 characters, and 115 − 120 gives the counter's −5.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            tooLong.append("0123456789");
        }
        app.type("custom_twitter_composer_dialog_edit_text", tooLong.toString());
        assertEquals("-5", text("twitter_edit_text_count"));
        app.tap("custom_twitter_composer_dialog_button_post");
        assertTrue(app.screen(), app.screen().contains("A tweet can hold at most 115 characters besides its link."));
        // The refused post leaves the user on the detail screen, with no result screen opened.
        assertEquals(ProductDetailActivity.class, app.current().getClass());
    }

    @Test
    public void aShareAfterACancelledActionSignsInForTheShare() {
        // This brand's login flow is HOME_SCREEN_FIRST, and launch() is used instead of
        // launchSignedIn, so no session exists.
        new Brand() {
            @Override
            public LoginFlow getLoginFlow() {
                return LoginFlow.HOME_SCREEN_FIRST;
            }
        };
        launch();
        openSection("Locations");
        // The store image is tapped in the row whose title is Arena Kiosk, opening that store's
        // detail screen.
        tapInRow("storesList", "store_title", "Arena Kiosk", "store_image");
        app.tap("store_detail_menu_button").pick("Menu");
        pickRow("group_list_grid_view", "Merchandise");
        app.pick("Logo T-Shirt");

        // without a session each button asks to sign in: the action is cancelled, the share signs in
        app.tap("product_action_button").tap("custom_dialog_vertical_layout_button_three");
        app.tap("product_detail_share_button").tap("custom_dialog_vertical_layout_button_two");
        // The screen dump is the failure message, showing where the sign-in prompt led instead.
        assertEquals(app.screen(), AuthenticationActivity.class, app.current().getClass());
        app.type("sign_in_email", USER).type("sign_in_password", PASSWORD).tap("sign_in_button");
        // After signing in, the app returns to the product detail rather than the home screen.
        assertEquals(app.screen(), ProductDetailActivity.class, app.current().getClass());
    }
}
