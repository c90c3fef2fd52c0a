package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertEquals;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.host.AppTestSupport;

/**
 * Steps the ordering tests share: two addresses that the device's geocoder knows (one in the
 * delivery area of Downtown Crossing, one outside it), and the way to the order tabs.
 */
abstract class OrderingTestSupport extends AppTestSupport {

    static final String FEDERAL_ST = "1 Federal St, Boston, MA 02110";
    static final String HANCOCK_ST = "1500 Hancock St, Quincy, MA 02169";

    /**
     * Signs in, opens the store list from the drawer and the order tabs of Downtown Crossing.
     */
    void openOrderTabs() {
        openOrderTabs("Downtown Crossing");
    }

    /**
     * The title must be in the drawer's store list; if the order tabs do not open, the test stops
     * here.
     */
    void openOrderTabs(String storeTitle) {
        launchSignedIn();
        openStoreMenu(storeTitle);
        // The screen dump is the failure message and shows what opened instead of the tabs.
        assertEquals(app.screen(), OrdersTabActivity.class, app.current().getClass());
    }

    /**
     * Searches on the autocomplete screen and picks the address.
     */
    void pickPlace(String query, String address) {
        app.type("edit", query);
        // Picks the suggestion by its full text, so the geocoder must return this address for the
        // query.
        app.pick(address);
    }
}
