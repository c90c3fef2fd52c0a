/*
 * Tests the order history. Past orders are seeded in the backend, and the number of loaded pages
 * is read from the list adapter's group count. One test loads a second page by scrolling to the
 * end and orders a past order again through the order tabs to the cart. The other test points the
 * SDK at a bad base URL while the history opens, then restores it and taps Retry.
 */
package com.ce.android.base.app.cart;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.sdk.configs.SDKContext;

import org.junit.Test;

/**
 * Past orders come ten a page, and a past order is ordered again; a failed load is retried.
 */
public class OrderHistoryTest extends CartTestSupport {

    @Test
    public void pastOrdersArePagedAndOneIsOrderedAgain() {
        // Twelve paid orders, the last of three sodas.
        for (int i = 0; i < 12; i++) {
            // Even indices add one chicken item from the burgers group, odd ones add sodas from
            // drinks, with quantity 1 + i % 3. For i = 11 that is a soda with quantity 1 + 2 = 3.
            backend.addPastOrder(USER, "store-downtown", i % 2 == 0 ? "item-chicken" : "item-soda",
                    i % 2 == 0 ? "grp-burgers" : "grp-drinks", 1 + i % 3);
        }
        launchSignedIn();
        openSection("Order History");
        ExpandableListView history = (ExpandableListView) app.find("expandable_order_history");
        // Only the first page, 10 of the 12 orders, is loaded at first.
        assertEquals(10, history.getExpandableListAdapter().getGroupCount());

        // Scrolled to the end as a user would, the next page comes.
        history.setSelection(history.getCount() - 1);
        // Measuring and laying out at a fixed 480×800 lays out the selected last row as a screen
        // would; the settle then lets the next page load.
        history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 480, 800);
        app.settle();
        // 10 + 2 = 12: both pages are now in the list.
        assertEquals(12, history.getExpandableListAdapter().getGroupCount());

        // Scrolls back to the top before picking the order shown as $8.07.
        history.setSelection(0);
        app.settle();
        app.pick("$8.07");
        assertShown("Fountain Soda (3)");
        app.tap("order_history_reorder_button");
        assertEquals(OrdersTabActivity.class, app.current().getClass());
        // Reordering opens the order tabs; continuing there takes the order to the cart.
        app.tap("order_pickup_continue_button");
        assertEquals(ViewOrderCart.class, app.current().getClass());
        assertShown("Fountain Soda");
        assertEquals("3", text("lbl_quantity"));
        // The cart rebuilt from the past order has the same quantity of 3 and the same $8.07
        // total.
        assertEquals("$8.07", text("custom_checkout_layout_total_value_text_view"));
    }

    @Test
    public void retryAfterAHistoryErrorLoadsTheHistory() {
        backend.addPastOrder(USER, "store-downtown", "item-soda", "grp-drinks", 3);
        launchSignedIn();
        // the backend cannot be reached while the screen opens
        String baseUrl = SDKContext.getContextInstance().getBaseUrl();
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        openSection("Order History");
        ExpandableListView history = (ExpandableListView) app.find("expandable_order_history");
        // No orders are loaded while the backend can't be reached.
        assertEquals(0, history.getExpandableListAdapter().getGroupCount());

        SDKContext.getContextInstance().setBaseUrl(baseUrl);
        app.pick("Retry");
        // The list is looked up again after the retry, so the check reads the list shown now.
        history = (ExpandableListView) app.find("expandable_order_history");
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
    }
}
