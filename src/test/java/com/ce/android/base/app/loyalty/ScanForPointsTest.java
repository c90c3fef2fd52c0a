/*
 * Drives the signed-in app through the points scanner in a fixed order, because each tap relies on
 * the screen the step before it left. A scanned code shows its result fragment, and Done returns
 * to the scanner. The manual button then opens an activity where a typed code is submitted and
 * shows its own result.
 */
package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.activity.ManualPointScanActivity;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.ScanProductResultFragment;

import org.junit.Test;

/**
 * A code scanned for points and one entered by hand reach their result.
 */
public class ScanForPointsTest extends LoyaltyTestSupport {

    @Test
    public void scannedAndTypedCodesReachTheirResult() throws ReflectiveOperationException {
        // Granted before launch, since the screen opened next is a camera scanner.
        grantCameraAndLocation();
        launchSignedIn();
        open("Scan for Points");
        assertTrue(shownFragment() instanceof PointScannerFragment);
        scan("CHECKIN50");
        assertTrue(shownFragment() instanceof ScanProductResultFragment);
        // The screen text is the assertion message, so a failure prints what was actually shown.
        assertTrue(app.screen(), app.screen().contains("Thanks for checking in You earned 50 points."));

        app.tap("check_in_result_done_button");
        assertTrue(shownFragment() instanceof PointScannerFragment);
        app.tap("doManualButton");
        assertTrue(app.current() instanceof ManualPointScanActivity);
        app.type("manual_point_scan_code_edit_text", "COOKIEDAY").tap("manual_point_scan_submit_button");
        assertTrue(app.screen(), app.screen().contains("Free cookie A chocolate chip cookie on us."));

        app.tap("check_in_result_done_button");
        // An exact class match, not instanceof: Done from the manual code's result must land on
        // the scanner fragment itself.
        assertEquals(PointScannerFragment.class, shownFragment().getClass());
    }
}
