/*
 * Reaches EasyCodeActivity by enabling easy ordering in the brand, signing in and choosing the
 * office option of the drawer's Easy Order entry, then types codes into office_code_et. An unknown
 * code gives an error. OFFICE9 shows a confirmation page and creates an easy delivery order to the
 * Office address. LUNCH1 sends the user through the pickup tab, with delivery hidden, to choose a
 * time, and TEAM5 presets a delivery time that the order must carry. CLOSED3 fails and must leave
 * no progress dialog behind. Each ordering path ends in GroupListingActivity, after which the
 * OrderManager singleton is inspected.
 */
package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Easy order by code (the code screen, from the office choice of the drawer's easy-order
 * entry of a brand that enables it), its
 * confirmation page, and the order it makes; a delivery preset with a fixed date and time.
 */
public class EasyOrderTest extends OrderingTestSupport {

    /**
     * The brand is replaced before launchSignedIn, so the drawer is built with the Easy Order
     * entry.
     */
    private void openEasyCode() {
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(new BaseOrderBrandProperties(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isEasyOrderingEnabledFromTabMenu() {
                return true;
            }
        });
        launchSignedIn();
        app.pick("Easy Order");
        app.tap("order_office");
        assertEquals(EasyCodeActivity.class, app.current().getClass());
    }

    @Test
    public void aCodeLeadsToItsStoreAndOrderAndAnUnknownCodeIsReported() {
        openEasyCode();
        app.type("office_code_et", "NOPE");
        app.tap("confirBtn");
        assertTrue(app.screen(), app.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_easy_code)));
        // Back closes the invalid-code error so the same screen takes the next code.
        app.back();

        app.type("office_code_et", "OFFICE9");
        app.tap("confirBtn");
        assertEquals(OfficeOrderingActivity.class, app.current().getClass());
        assertEquals("Downtown Crossing", text("office_store_name"));
        // With this code the time is already ASAP, so confirming goes straight to the menu without
        // a time choice.
        assertEquals("ASAP", text("office_order_time"));
        app.tap("office_confirm_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        OrderManager order = OrderManager.getOrderManagerInstance();
        // The order must be both created and flagged as an easy order.
        assertTrue(order.hasOrderID() && order.isEasyOrder());
        assertEquals(OrderType.ORDER_TYPE_DELIVERY, order.getOrderType());
        assertEquals("Office", order.getAddress().getAddressAlias());
    }

    @Test
    public void aCodeWithATimeToChooseGoesThroughThePickupTab() {
        openEasyCode();
        app.type("office_code_et", "LUNCH1");
        app.tap("confirBtn");
        app.tap("office_confirm_button");

        assertEquals(OrdersTabActivity.class, app.current().getClass());
        // Delivery is hidden for this code, leaving only pickup with a time to choose.
        assertEquals(View.GONE, app.find("orders_tab_delivery").getVisibility());
        app.tap("pickupTime");
        TimePickerItem slot = timeSlot(0);
        app.pick(slot.itemTitle);
        app.tap("order_pickup_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        assertEquals(slot.itemDate, OrderManager.getOrderManagerInstance().getPickupTime());
    }

    @Test
    public void aDeliveryPresetWithAFixedDateAndTimeOrdersForThatTime() {
        openEasyCode();
        app.type("office_code_et", "TEAM5");
        app.tap("confirBtn");
        assertEquals(OrdersTabActivity.class, app.current().getClass());
        app.tap("orders_tab_delivery");
        // Calendar months are zero-based, hence the Calendar.JUNE constant rather than a number;
        // this is the delivery time preset for TEAM5.
        Calendar fixed = new GregorianCalendar(2031, Calendar.JUNE, 13, 12, 30);
        // The expected text comes from the app's own getItemDisplayTitle, so the check does not
        // depend on the locale's date format.
        assertEquals(OfficeOrderingActivity.getItemDisplayTitle(fixed, app.current()), text("order_delivery_time_edit_text"));
        app.tap("order_delivery_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        OrderManager order = OrderManager.getOrderManagerInstance();
        assertEquals(OrderType.ORDER_TYPE_DELIVERY, order.getOrderType());
        // Both sides are reduced to epoch milliseconds, so only the instant is compared.
        assertEquals(fixed.getTime(), order.getDeliveryTime().getTime());
    }

    @Test
    public void aCodeWhoseStoreIsGoneLeavesNoProgressBehindItsError() {
        openEasyCode();
        app.type("office_code_et", "CLOSED3");
        app.tap("confirBtn");
        assertTrue(app.screen(), app.screen().contains("Something went wrong"));
        // closing the error with Back leaves the code screen free for another code
        app.back();
        // The default progress message must be gone once the error is closed; a dialog left over
        // would block the next code.
        assertFalse(app.screen(), app.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.progress_dialog_default_message)));
    }
}
