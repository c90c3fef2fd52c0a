package com.ce.android.base.app.order1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.ListView;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.host.AppTestSupport;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Steps the ordering tests share: a brand that orders from its store list,
 * the device's geocoder knowing two addresses (one in the delivery area of Downtown Crossing, one
 * outside it), background tasks run as soon as they start, and the way to the order tabs.
 */
@Config(shadows = GeocoderStandIn.class)
abstract class OrderingTestSupport extends AppTestSupport {

    static final String FEDERAL_ST = "1 Federal St, Boston, MA 02110";
    static final String HANCOCK_ST = "1500 Hancock St, Quincy, MA 02169";

    @Before
    public void setUpOrdering() throws Exception {
        GeocoderStandIn.forget();
        GeocoderStandIn.know("1", "Federal St", "Boston", "MA", "02110", 42.3556, -71.0566);
        GeocoderStandIn.know("1500", "Hancock St", "Quincy", "MA", "02169", 42.251, -71.0027);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Signs in, opens the store list from the drawer and the order tabs of Downtown Crossing.
     */
    void openOrderTabs() {
        openOrderTabs("Downtown Crossing");
    }

    void openOrderTabs(String storeTitle) {
        launchSignedIn();
        openStoreMenu(storeTitle);
        assertEquals(app.screen(), OrdersTabActivity.class, app.current().getClass());
    }

    /**
     * The n-th time (from 0) of the shown time picker, leaving out "as soon as possible".
     */
    TimePickerItem timeSlot(int n) {
        ListView list = (ListView) app.find("time_picker_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TimePickerItem && ((TimePickerItem) row).itemDate != null && n-- == 0) {
                return (TimePickerItem) row;
            }
        }
        fail("too few times in the picker:\n" + app.screen());
        return null;
    }

    /**
     * Searches on the autocomplete screen and picks the address.
     */
    void pickPlace(String query, String address) {
        app.type("edit", query);
        app.pick(address);
    }
}
