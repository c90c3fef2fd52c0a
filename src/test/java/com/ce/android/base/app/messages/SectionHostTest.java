/*
 * Walks through the drawer entries and checks that each opens FragmentHostActivity with the
 * expected fragment in content_frame and the expected title in the action bar. In every case the
 * back button must return to MainActivity. Home, Scan for Points and Gift Card are checked
 * separately because they do not follow that pattern. When started signed out, the host is
 * expected to redirect to SignInActivity instead.
 */
package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Every drawer entry of the shipped brand opens its section, in the section host with its
 * title, and the host's back button returns to the main screen; signed out, the host asks for the
 * sign-in first.
 */
public class SectionHostTest extends MessagesTestSupport {

    /**
     * Names the fragment in content_frame by its simple class name; with no fragment in the frame
     * this throws a NullPointerException rather than failing an assertion.
     */
    private String shownFragment() {
        return app.current().getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName();
    }

    /**
     * Each call must start and end on MainActivity, since open picks the entry from the main
     * screen's drawer.
     */
    private void assertSection(String entry, String title, String fragment) {
        open(entry);
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertEquals(title, text("action_bar_title"));
        assertEquals(fragment, shownFragment());
        app.tap("action_bar_back_image_button");
        assertTrue(app.screen(), app.current() instanceof MainActivity);
    }

    @Test
    public void eachDrawerEntryOpensItsSection() {
        launchSignedIn();
        // Home stays on the main screen, so only its fragment is checked.
        open("Home");
        assertEquals("HomeFragment", shownFragment());
        assertSection("Locations", "Locations", "StoresTabFragment");
        assertSection("Order History", "Order History", "OrdersHistoryFragment");
        assertSection("Loyalty", "Loyalty", "PointsFragment");
        assertSection("Member Card", "Member Card", "LoyaltyCardFragment");
        assertSection("Messages", "Messages", "MessagesFragment");
        assertSection("Check In", "Check In", "CheckInCodeFragment");
        assertSection("Settings", "Settings", "SettingsFragment");
        open("Scan for Points");
        assertEquals("PointScannerFragment", shownFragment());
        // Scan for Points is left with the system back rather than the action bar button.
        app.back();
        open("Gift Card");
        // Gift Card opens its own activity instead of the section host.
        assertTrue(app.screen(), app.current() instanceof GiftCardViewActivity);
    }

    @Test
    public void signedOutTheSectionAsksForTheSignInFirst() {
        launch();
        // The section is requested by fragment name in the bottom_tab_navigation_fragment extra,
        // without going through the drawer.
        app.start(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("bottom_tab_navigation_fragment", "SettingsFragment"));
        assertTrue(app.screen(), app.current() instanceof SignInActivity);
    }
}
