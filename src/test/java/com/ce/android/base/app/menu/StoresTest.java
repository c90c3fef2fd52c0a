/*
 * Covers the Locations section beyond the plain list. The map tab lists the stores nearest first,
 * and picking one opens StoreDetailActivity. The detail shows the address and hours and hands
 * directions and calls to outside intents, captured by startedBy before the driver follows them. A
 * row's call button dials only once the phone permission is allowed. With a Brand whose
 * configuredStoreId is set, Locations skips the list: a known id opens that store's
 * GroupListingActivity, and an unknown one shows the error dialog with no progress dialog left
 * showing. aPhone makes the device report telephony before any call is tried.
 */
package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.sdk.domain.stores.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The store map tab, a store's detail with directions and call, and a configured single
 * store that opens directly (or, when the backend does not know it, an error alone).
 */
public class StoresTest extends MenuTestSupport {

    @Test
    public void theMapTabShowsTheListedStoresAndOpensTheirDetail() {
        // A position at Harvard Square, which makes it the first store on the map list.
        userAt(42.3736, -71.119);
        launchSignedIn();
        openSection("Locations");
        // The map tab button acts on touch, so a down and up event pair is sent instead of a
        // click.
        touch("store_tab_layout_map_button");
        assertEquals(Arrays.asList("Harvard Square", "Back Bay", "Downtown Crossing", "Quincy Center", "Arena Kiosk"),
                texts("stores_map_list_layout", "stores_map_row_title"));

        app.pick("Back Bay");
        assertEquals(StoreDetailActivity.class, app.current().getClass());
        assertEquals("Back Bay", text("store_detail_title_text_view"));
    }

    @Test
    public void aStoresDetailGivesDirectionsAndCalls() {
        userAt(42.3736, -71.119);
        launchSignedIn();
        openSection("Locations");
        // Tapping the store's image in its row opens its detail.
        tapInRow("storesList", "store_title", "Quincy Center", "store_image");
        assertEquals("1500 Hancock St\nQuincy, MA 02169", text("store_detail_address_text_view"));
        // Only the first line, Monday's hours, is checked.
        assertTrue(text("store_detail_hours_text_view"), text("store_detail_hours_text_view").startsWith("MONDAY 08:00:00 - 20:00:00"));
        // the shipped brand orders from the store detail: a menu button
        assertEquals(View.VISIBLE, app.find("store_detail_menu_button").getVisibility());

        Intent directions = startedBy("store_detail_direction_button");
        // saddr is the position from userAt and daddr the store's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=42.3736,-71.119&daddr=42.251,-71.0027", directions.getDataString());
        // Must run before the call button, so the device reports telephony and a GSM phone type.
        aPhone();
        Intent call = startedBy("store_detail_call_button");
        // The detail hands the number to the dialer; the row's call button below places the call
        // itself with ACTION_CALL.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:6175550104", call.getDataString());
    }

    @Test
    public void aStoreRowCallsOnceThePhonePermissionIsAllowed() {
        launchSignedIn();
        openSection("Locations");
        aPhone();
        tapInRow("storesList", "store_title", "Quincy Center", "call_button_layout");
        // Grants the phone permission the row's call button asks for; the call intent goes out
        // only after it.
        app.allow();
        assertEquals(Intent.ACTION_CALL, app.sentOutside().getAction());
        assertEquals("tel:6175550104", app.sentOutside().getDataString());
    }

    /**
     * The device is a phone: it can place calls.
     */
    private static void aPhone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    @Test
    public void aConfiguredStoreOpensDirectly() {
        // A non-null id also makes isConfigurableStoreAvailable return true.
        new Brand().configuredStoreId = "store-kiosk";
        launchSignedIn();
        openSection("Locations");

        // Locations goes straight to the store's menu instead of the store list.
        assertEquals(GroupListingActivity.class, app.current().getClass());
        Store store = app.current().getIntent().getParcelableExtra("location.store");
        assertEquals("store-kiosk", store.getStoreId());
        assertEquals("Arena Kiosk", text("action_bar_title"));
    }

    @Test
    public void anUnknownConfiguredStoreShowsTheErrorWithoutTheWait() {
        // An id the backend does not know.
        new Brand().configuredStoreId = "store-gone";
        launchSignedIn();
        openSection("Locations");

        // The error dialog's text is showing, and no progress dialog is still showing beside it.
        assertEquals(View.VISIBLE, app.find("custom_dialog_text").getVisibility());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
