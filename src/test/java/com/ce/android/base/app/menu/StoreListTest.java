/*
 * Exercises the store list under the Locations drawer section. With a device position and a page
 * size of two, the stores load page by page nearest first, and a refresh gives the same order.
 * With no position set and the backend stopped, the list comes up empty. The backend is then
 * restarted on the same port and the SDK repointed, after which Retry loads the stores in store
 * order.
 */
package com.ce.android.base.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.fragment.StoreListFragment;
import com.ce.stubs.backend.BackendServer;
import com.ce.sdk.configs.SDKContext;

import org.junit.Test;

import java.util.Arrays;

/**
 * The store list shows the seeded stores nearest first, pages and refreshes; without the
 * device's location it is in store order; a failed load can be retried.
 */
public class StoreListTest extends MenuTestSupport {

    /**
     * The five stores ordered by distance from the position set in the first test, nearest first.
     */
    private static final java.util.List<String> NEAREST_QUINCY = Arrays.asList(
            "Quincy Center", "Back Bay", "Downtown Crossing", "Harvard Square", "Arena Kiosk");

    @Test
    public void storesShowNearestFirstPageByPageAndRefresh() {
        // Brand registers itself as the app's brand in its constructor, so setting the field on
        // this otherwise unused instance still applies: five stores become pages of 2, 2 and 1.
        new Brand().storesPerPage = 2;
        userAt(42.2529, -71.0023);
        launchSignedIn();
        openSection("Locations");
        // three pages of two, each loaded as the list's end shows
        assertEquals(NEAREST_QUINCY, texts("storesList", "store_title"));
        // The nearest store must read like "0.4 mi": a zero, a decimal point, digits, whitespace
        // and "mi".
        assertTrue(texts("storesList", "distance").get(0), texts("storesList", "distance").get(0).matches("0\\.\\d+\\s+mi"));

        // The list fragment sits inside the "Locations" fragment's child manager under the tag
        // "LOCATION_LIST".
        StoreListFragment list = (StoreListFragment) app.current().getFragmentManager().findFragmentByTag("Locations")
                .getChildFragmentManager().findFragmentByTag("LOCATION_LIST");
        // Called directly, as a pull to refresh would; settle lets the reload finish before the
        // rows are read again.
        list.onRefresh();
        app.settle();
        assertEquals(NEAREST_QUINCY, texts("storesList", "store_title"));
    }

    @Test
    public void withoutTheDevicesLocationStoresAreInStoreOrderAndAFailedLoadIsRetried() {
        launchSignedIn();
        // The port is kept so the restarted backend listens where the app expects it; stopping it
        // makes the first load fail.
        int port = backend.getPort();
        backend.stop();
        openSection("Locations");
        assertTrue(app.screen(), texts("storesList", "store_title").isEmpty());

        backend = BackendServer.start(port);
        // The SDK is pointed at the new server's base URL before Retry.
        SDKContext.getContextInstance().setBaseUrl(backend.getBaseUrl());
        app.pick("Retry");
        assertEquals(Arrays.asList("Arena Kiosk", "Back Bay", "Downtown Crossing", "Harvard Square", "Quincy Center"),
                texts("storesList", "store_title"));
    }
}
