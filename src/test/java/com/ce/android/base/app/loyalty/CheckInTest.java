package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.fragment.CheckInResultFragment;

import org.junit.Test;

/**
 * Checking in with a typed or a scanned code shows what the code gave; an unknown code is
 * reported.
 */
public class CheckInTest extends LoyaltyTestSupport {

    /**
     * The typed code is entered on the Check In screen itself, so no camera permission is granted
     * in this test.
     */
    @Test
    public void aTypedCodeShowsItsContentAndAnUnknownOneIsReported() {
        launchSignedIn();
        open("Check In");
        app.type("checkin_code_edittext", "CHECKIN50").tap("done_button");
        assertTrue(app.screen(), app.screen().contains("Thanks for checking in You earned 50 points."));

        // Back leaves the result, so the section is opened afresh before the second code.
        app.back();
        open("Check In");
        app.type("checkin_code_edittext", "NOPE").tap("done_button");
        assertTrue(app.screen(), app.screen().contains("This check-in code is not valid."));
    }

    @Test
    public void aScannedCodeShowsItsContentAndDoneGoesHome() throws ReflectiveOperationException {
        // Granted before launch, because the scan below depends on the camera.
        grantCameraAndLocation();
        launchSignedIn();
        open("Check In");
        app.tap("scan_button");
        scan("COOKIEDAY");
        assertTrue(app.screen(), app.screen().contains("Free cookie A chocolate chip cookie on us."));
        // the check-in section was opened to load the home screen when it is done
        assertTrue(shownFragment().getArguments().getBoolean("request_to_load_home_fragment"));
        assertTrue(shownFragment() instanceof CheckInResultFragment);

        app.tap("check_in_result_done_button");
        // Done after a scan leads to MainActivity because the section was opened with the
        // load-home argument checked above.
        assertTrue(app.screen(), app.current() instanceof MainActivity);
    }
}
