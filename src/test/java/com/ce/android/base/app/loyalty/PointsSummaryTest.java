/*
 * Tests the points summary in the "your impact" loyalty mode and the two rain forest screens that
 * open from it.
 */
package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ce.android.base.app.activity.RainForestDetailViewActivity;
import com.ce.android.base.app.activity.RainForestTrustActivity;
import com.ce.android.base.app.util.brand.IBrandProperties;

import org.junit.Test;

import java.time.Duration;

/**
 * The points summary of a brand in the "your impact" mode, and its rain forest screens.
 */
public class PointsSummaryTest extends LoyaltyTestSupport {

    @Test
    public void yourImpactShowsThePointsEarnedAndTheRainForestCountsThemUp() {
        new Brand().loyaltyMode = IBrandProperties.LoyaltyMode.YOUR_IMPACT;
        launchSignedIn();
        open("Your Impact");
        // every point ever earned, expired and pending ones too
        assertEquals("1540", text("your_impact_total_points"));

        app.tap("your_impact_details_button");
        assertTrue(app.current() instanceof RainForestTrustActivity);
        // Advances the main looper's clock by five seconds so that the counting-up runs to its
        // final value; reading the text sooner could catch a partial count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The 1540 points are shown in thousands: 1540 / 1000 = 1.54.
        assertEquals("1.54", text("tv_points"));

        app.tap("btn_details");
        assertTrue(app.current() instanceof RainForestDetailViewActivity);
        // Backing out of both activities returns to the summary, which must still show the same
        // total.
        app.back().back();
        assertEquals("1540", text("your_impact_total_points"));
    }
}
