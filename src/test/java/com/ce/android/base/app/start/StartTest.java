/*
 * Covers the way from launch to the home screen: sign-in with or without a remembered session, the
 * help overlay, the home slideshow, a forced upgrade, the saved app config and a locale change.
 * Tests that need a brand feature install an anonymous BaseOrderBrandProperties subclass with
 * setBrand before launching, so the launched screens see it. The dump from app.screen() names
 * views with a leading #, which is how the tests check that a view is shown.
 */
package com.ce.android.base.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;
import com.ce.sdk.configs.SDKContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

public class StartTest extends AppTestSupport {

    @Test
    public void withoutASessionTheLauncherOpensSignIn() {
        launch();
        assertTrue(app.current() instanceof SignInActivity);
    }

    @Test
    public void rememberedCredentialsSignInAtStartAndReachTheHomeScreen() {
        launchSignedIn();
        assertTrue(app.current() instanceof MainActivity);
        assertNotNull(SDKContext.getContextInstance().getAccessToken());
        // A signed-in start both stores an access token in the SDK context and shows the first
        // home slide.
        assertTrue(app.screen().contains("#slide_one"));
    }

    @Test
    public void theHelpOverlayOpensOnTheFirstLaunchAndAgainFromItsIcon() {
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        application.setBrand(new BaseOrderBrandProperties(application) {
            @Override
            public boolean isHelpEnable() {
                return true;
            }
        });
        launchSignedIn();
        assertTrue(app.screen(), app.screen().contains("#img_close"));
        app.tap("img_close");
        assertFalse(app.screen(), app.screen().contains("#img_close"));
        assertEquals(View.VISIBLE, app.find("img_help_question").getVisibility());

        app.tap("img_help_question");
        assertTrue(app.screen(), app.screen().contains("#img_close"));
        app.tap("img_close");
        // a later launch shows the icon only
        launch();
        assertFalse(app.screen(), app.screen().contains("#img_close"));
        assertEquals(View.VISIBLE, app.find("img_help_question").getVisibility());
    }

    @Test
    public void theHomeSlideshowStopsWhenTheUserLeavesTheApp() {
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        application.setBrand(new BaseOrderBrandProperties(application) {
            @Override
            public boolean isHomeScreenAnimationEnabled() {
                return true;
            }
        });
        // This test has no assertion after its idle: it passes when ten seconds of pending
        // slideshow work, run with no screen open, raise no error.
        launchSignedIn();
        // Back from the home screen closes the last activity, so no screen is current.
        app.back();
        assertNull(app.opened().toString(), app.current());
        // the slideshow's next switches would fall due while the app is closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void aRequiredUpgradeShowsTheUpgradeDialogWithoutLater() {
        // The backend demands version 9.0 of the app, so the start stops on StarterActivity with a
        // dialog that offers no cancel button.
        backend.requireAppVersion("9.0");
        launchSignedIn();
        String screen = app.screen();
        assertTrue(app.opened() + screen, app.current() instanceof StarterActivity);
        assertTrue(screen, screen.contains("Please update the app to keep ordering."));
        assertTrue(screen, !screen.contains("#custom_dialog_button_cancel"));
    }

    @Test
    public void theAppConfigIsSavedAndReadBack() {
        launch();
        // The config saved at launch is read back from storage and compared, on its tip display
        // flag, with the one the application holds.
        assertNotNull(CommonUtils.retrieveAppConfig(RuntimeEnvironment.getApplication()));
        assertEquals(CommonUtils.retrieveAppConfig(RuntimeEnvironment.getApplication()).isTipDisplay(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().isTipDisplay());
    }

    @Test
    public void aLocaleChangeRestartsTheLauncherWithTheNewLanguageCode() {
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        application.setBrand(new BaseOrderBrandProperties(application) {
            @Override
            public String[] getLanguageCode() {
                return new String[]{"EN", "FR"};
            }
        });
        launchSignedIn();
        // The default locale is French only for the broadcast and is restored to US in finally, so
        // a failure in the broadcast or settle cannot leave French for later tests.
        Locale.setDefault(Locale.FRENCH);
        try {
            application.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            app.settle();
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals("FR", SDKContext.getContextInstance().getLanguageCode());
        assertEquals("StarterActivity", app.opened().get(app.opened().lastIndexOf("StarterActivity")));
        // StarterActivity must appear in the opened list after position 0, which shows the
        // launcher was started again and not just once at the beginning.
        assertTrue(app.opened().lastIndexOf("StarterActivity") > 0);
        // the restarted main screen takes the old one's place
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertTrue(app.opened().toString(), app.current().isTaskRoot());
    }
}
