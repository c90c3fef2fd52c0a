/*
 * Tests the loyalty screen's balances and its paged point history. The history rows are read as
 * the adapter's PointHistory items, so the checks compare descriptions rather than screen text.
 * The first test adds rows to the backend before launch so that the history fills more than one
 * page. The second test makes the backend unreachable while the screen opens, then restores it and
 * uses Retry.
 */
package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointHistory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The points balance and its paged history, from the drawer's loyalty entry.
 */
public class PointsTest extends LoyaltyTestSupport {

    private List<String> descriptions() {
        List<String> descriptions = new ArrayList<>();
        for (Object row : rows("pointList")) {
            descriptions.add(((PointHistory) row).getDescription());
        }
        return descriptions;
    }

    @Test
    public void balanceAndTwoPagesOfHistoryLeaveOutExpiredAndZeroRows() {
        // Twenty confirmed 10-point rows add 200 points, which takes the base balance of 1250
        // (seen in the retry test) to 1450.
        for (int i = 1; i <= 20; i++) {
            backend.addPoints(USER, 10, "CONFIRMED", "Visit " + i);
        }
        launchSignedIn();
        open("Loyalty");
        assertEquals("1450", text("pointBalance"));
        assertEquals("40", text("pendingPointBalance"));
        assertEquals("'23", text("memberSince"));
        // the end of the first page is on screen, so the second page loads too
        List<String> descriptions = descriptions();
        // 25 rows: the 20 added visits plus the 5 base rows, with expired and zero-point rows left
        // out of the list.
        assertEquals(descriptions.toString(), 25, descriptions.size());
        assertTrue(descriptions.contains("Visit 20"));
        assertTrue(descriptions.contains("Welcome bonus"));
        assertFalse(descriptions.contains("Points expired"));
        assertFalse(descriptions.contains("Visit without purchase"));
    }

    @Test
    public void retryAfterAHistoryErrorLoadsTheHistoryAgain() {
        launchSignedIn();
        // the backend cannot be reached while the screen opens
        String baseUrl = SDKContext.getContextInstance().getBaseUrl();
        // Nothing listens on port 1 of the loopback address, so every request fails; the saved URL
        // is put back before Retry.
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        open("Loyalty");
        assertEquals(0, descriptions().size());

        SDKContext.getContextInstance().setBaseUrl(baseUrl);
        app.pick("Retry");
        // With no rows added, Retry shows the backend's base data: a balance of 1250 and 5 history
        // rows.
        assertEquals("1250", text("pointBalance"));
        assertEquals(5, descriptions().size());
    }
}
