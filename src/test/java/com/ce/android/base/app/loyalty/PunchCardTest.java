/*
 * Tests the two punch card modes. In the plain punch mode, ten points make one punch and a
 * leftover five shows as a half punch; the card also has a history screen and a redeem button. The
 * custom punch card has ten slots, and it fills one slot for each point. Each test configures a
 * Brand and may add backend rows before launchSignedIn, then opens the Loyalty drawer entry.
 * cellImage checks a grid cell by binding a fresh view holder for it, so cells that are not laid
 * out on screen can still be checked. Connection loss is simulated by clearing the active network
 * in the ConnectivityManager shadow and restoring it afterwards.
 */
package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyPunchPointsFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.point.PointHistory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The punch card of a punch brand (ten points a punch) with its half punch, punch history and
 * redeem button, and the custom punch card of ten slots with its member card button.
 */
public class PunchCardTest extends LoyaltyTestSupport {

    /**
     * The image a grid cell shows, bound as the grid binds it.
     */
    @SuppressWarnings("unchecked")
    private int cellImage(RecyclerView grid, int position) {
        // A holder is created with view type 0 and bound at the position, and getCreatedFromResId
        // then gives the drawable resource that the bind loaded into it.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, position);
        return shadowOf(((ImageView) holder.itemView.findViewById(R.id.punch_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void punchCardShowsPunchesAHalfPunchAndTheHistory() {
        Brand brand = new Brand();
        brand.loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH;
        // The popup day is today's weekday name in the default locale, so the loyalty day popup
        // appears on opening, and the test dismisses it with OK.
        brand.popupDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
        brand.redeemButtonEnabled = true;
        // Five points on top of the base 1250 give the 1255 that the punch counts below rely on.
        backend.addPoints(USER, 5, "CONFIRMED", "Half a punch");
        launchSignedIn();
        open("Loyalty");
        assertTrue(app.screen(), app.screen().contains("Loyalty day"));
        app.pick("OK");

        // 1255 points: 125 punches and a half
        assertEquals("125", text("punch_count"));
        assertEquals(View.VISIBLE, app.find("punch_count_half").getVisibility());
        assertEquals("PUNCHES", text("punch_text"));
        RecyclerView grid = (RecyclerView) app.find("rv_punch");
        // 126 cells: 125 full punches at positions 0 to 124 and one half punch at position 125.
        assertEquals(126, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_punch, cellImage(grid, 124));
        assertEquals(R.drawable.ic_punch_half, cellImage(grid, 125));

        app.tap("iv_punch");
        assertTrue(shownFragment() instanceof LoyaltyPunchPointsFragment);
        List<String> descriptions = new ArrayList<>();
        for (Object row : rows("pointList")) {
            descriptions.add(((PointHistory) row).getDescription());
        }
        // Rows are listed newest first, so the half-punch row just added comes ahead of the base
        // rows.
        assertEquals("[Half a punch, Order #990, Order #950, Points reward, Order #900, Welcome bonus]", descriptions.toString());

        // redeeming opens the loyalty offers
        app.tap("redeem_punch");
        assertTrue(shownFragment() instanceof MessagesFragment);
        // The argument flag makes the messages screen show loyalty offers.
        assertTrue(shownFragment().getArguments().getBoolean("messages_fragment_loyalty_offer_key"));
    }

    @Test
    public void aBalanceOfWholePunchesHidesTheHalfPunchWhenTheCardIsShownAgain() {
        new Brand().loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH;
        backend.addPoints(USER, 5, "CONFIRMED", "Half a punch");
        launchSignedIn();
        open("Loyalty");
        assertEquals(View.VISIBLE, app.find("punch_count_half").getVisibility());

        // the other half is earned while the member looks at the member card
        backend.addPoints(USER, 5, "CONFIRMED", "The other half");
        // Leaving for the member card and coming back makes the card load the balance again, now
        // 1260, which is 126 whole punches with no half.
        app.tap("memberCard_button").back();
        assertEquals("126", text("punch_count"));
        assertEquals(View.GONE, app.find("punch_count_half").getVisibility());
    }

    @Test
    public void anEmptyHistoryPageStopsTheSpinner() {
        new Brand().loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH;
        launchSignedIn();
        open("Loyalty");
        app.tap("iv_punch");
        LoyaltyPunchPointsFragment history = (LoyaltyPunchPointsFragment) shownFragment();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) app.find("points_swipe_container");
        // The fragment's callbacks are called directly: onRefresh starts the spinner, and a null
        // page is what the SDK delivers for an empty body.
        history.onRefresh();
        assertTrue(spinner.isRefreshing());
        // the server answers with an empty body, which the SDK hands on as no page
        history.onPointHistoryServiceSuccess(null);
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void customPunchCardFillsOneSlotPerPoint() {
        new Brand().loyaltyMode = IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH;
        // Redeeming 1247 of the base 1250 points leaves 3, so slots 0 to 2 are filled and slot 3
        // is the first empty one.
        backend.addPoints(USER, -1247, "REDEEMED", "Reward");
        launchSignedIn();
        open("Loyalty");
        RecyclerView grid = (RecyclerView) app.find("rv_punch");
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.custom_punch_filled_img, cellImage(grid, 2));
        assertEquals(R.drawable.custom_punch_empty_img, cellImage(grid, 3));

        app.tap("memberCard_button");
        assertTrue(shownFragment() instanceof LoyaltyCardFragment);
    }

    @Test
    public void customPunchCardOpenedWithoutAConnectionLoadsOnRetry() {
        new Brand().loyaltyMode = IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH;
        launchSignedIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as no connection; the saved network is restored before
        // cancelling the dialog, so the retry can load the grid.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("Loyalty");
        assertTrue(app.screen(), app.screen().contains("No internet connection. Please check your connection and try again."));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.tap("custom_dialog_button_cancel");
        RecyclerView grid = (RecyclerView) app.find("rv_punch");
        assertNotNull(app.screen(), grid.getAdapter());
        assertEquals(10, grid.getAdapter().getItemCount());
    }
}
