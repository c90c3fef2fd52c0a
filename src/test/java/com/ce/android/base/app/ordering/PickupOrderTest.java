/*
 * Orders pickup from a store's order tabs. The first test checks that a picked slot fills
 * pickupTime with its display title, and that continuing creates a pickup order for store-downtown
 * with the slot's date. The second reopens the tabs as the cart's change-time action does and
 * checks that the same order id takes a second time. The third expects Quincy Center, which
 * preselects no time, to refuse continuing until a time is chosen.
 */
package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Pickup from the order tabs of a store, with a time from the picker.
 */
public class PickupOrderTest extends OrderingTestSupport {

    @Test
    public void pickupWithAChosenTimeCreatesTheOrderAndOpensTheMenu() {
        openOrderTabs();
        app.tap("pickupTime");
        TimePickerItem slot = timeSlot(0);
        app.pick(slot.itemTitle);
        // The field shows displayTitle, which need not equal the itemTitle the picker lists.
        assertEquals(slot.displayTitle, text("pickupTime"));
        app.tap("order_pickup_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        OrderManager order = OrderManager.getOrderManagerInstance();
        assertTrue(order.hasOrderID());
        assertEquals(OrderType.ORDER_TYPE_PICK_UP, order.getOrderType());
        assertEquals("store-downtown", order.getSelectedStore().getStoreId());
        assertEquals(slot.itemDate, order.getPickupTime());
    }

    @Test
    public void changingTheTimeUpdatesTheSameOrderAndCloses() {
        openOrderTabs();
        app.tap("pickupTime");
        app.pick(timeSlot(0).itemTitle);
        app.tap("order_pickup_continue_button");
        OrderManager order = OrderManager.getOrderManagerInstance();
        // The id is captured so the change-time pass can be shown to update this order rather than
        // create another.
        String orderId = order.getOrderID();

        // The cart's "change time" opens the tabs with these extras.
        app.start(new Intent("com.ce.android.base.app.activity.OrdersTab")
                .putExtra("location.store", order.getSelectedStore())
                .putExtra("intent_extra_store_has_order_capability", true)
                .putExtra("intent_extra_change_pickup_time", true));
        app.tap("pickupTime");
        // timeSlot(1) is the second slot, so the new time differs from the first pass.
        TimePickerItem later = timeSlot(1);
        app.pick(later.itemTitle);
        app.tap("order_pickup_continue_button");

        assertEquals(GroupListingActivity.class, app.current().getClass());
        assertEquals(orderId, order.getOrderID());
        assertEquals(later.itemDate, order.getPickupTime());
    }

    @Test
    public void aStoreWithoutAsapAsksForATime() {
        openOrderTabs("Quincy Center");
        // Without an ASAP default the field starts empty.
        assertEquals("", text("pickupTime"));
        app.tap("order_pickup_continue_button");
        assertTrue(app.screen(), app.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.order_pickup_empty_time_error_text)));
    }
}
