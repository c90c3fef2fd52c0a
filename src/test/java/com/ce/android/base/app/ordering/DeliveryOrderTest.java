/*
 * Drives the delivery tab of Downtown Crossing's order tabs through to GroupListingActivity, then
 * inspects the OrderManager singleton for the created order. One test chooses a saved address from
 * the spinner. The other searches two places and expects the one outside the delivery distance to
 * be refused. It then orders to the one inside with saving requested and finds it among the saved
 * addresses afterwards.
 */
package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Delivery from the order tabs, to a saved address or to a new one found by the address
 * search (autocomplete stand-in and the device's geocoder).
 */
public class DeliveryOrderTest extends OrderingTestSupport {

    @Test
    public void deliveryToASavedAddress() {
        openOrderTabs();
        app.tap("orders_tab_delivery");
        Spinner addresses = (Spinner) app.find("my_addresses_spinner");
        // The saved address Home sits at position 1 of the spinner, after the entry at position 0.
        assertEquals("Home", addresses.getItemAtPosition(1));
        addresses.setSelection(1);
        // The selection is applied through settle before the form is read.
        app.settle();
        // A saved address is not offered for saving again.
        assertFalse(((CheckBox) app.find("save_delivery_address_checkbox")).isChecked());

        app.tap("order_delivery_time_edit_text");
        // timeSlot(0) is the first slot the picker offers; its title is what gets picked and its
        // date is what the order must carry.
        TimePickerItem slot = timeSlot(0);
        app.pick(slot.itemTitle);
        app.tap("order_delivery_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        OrderManager order = OrderManager.getOrderManagerInstance();
        assertTrue(order.hasOrderID());
        assertEquals(OrderType.ORDER_TYPE_DELIVERY, order.getOrderType());
        // addr-1 is the id the backend holds for the Home address.
        assertEquals("addr-1", order.getAddress().getAddressId());
        assertEquals(slot.itemDate, order.getDeliveryTime());
    }

    @Test
    public void aNewAddressOutsideTheAreaIsRefusedAndOneInsideIsSavedAndOrdered() {
        openOrderTabs();
        app.tap("orders_tab_delivery");
        app.tap("order_delivery_address_auto_complete_text_view");
        pickPlace("Hancock", HANCOCK_ST);
        assertTrue(app.screen(), app.screen().contains(RuntimeEnvironment.getApplication()
                .getString(R.string.orders_delivery_not_in_delivery_distance_error_message)));
        // Back dismisses the out-of-area error before the second search.
        app.back();

        app.tap("order_delivery_address_auto_complete_text_view");
        pickPlace("Federal", FEDERAL_ST);
        assertEquals(FEDERAL_ST, text("order_delivery_address_auto_complete_text_view"));
        app.tap("save_delivery_address");
        app.tap("order_delivery_time_edit_text");
        app.pick(timeSlot(0).itemTitle);
        app.tap("order_delivery_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        // getStreet2 carries the street part of the picked address here.
        assertEquals("Federal St", OrderManager.getOrderManagerInstance().getAddress().getStreet2());
        // Back on the tabs, the new address is among the saved ones.
        app.back();
        app.tap("orders_tab_delivery");
        // 3 = the entry at position 0, Home at position 1, and the newly saved address.
        assertEquals(3, ((Spinner) app.find("my_addresses_spinner")).getCount());
    }
}
