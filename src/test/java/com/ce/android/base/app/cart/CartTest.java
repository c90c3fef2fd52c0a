package com.ce.android.base.app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Test;

/**
 * The cart's lines and totals, its pickup time changed, a tip, an edited line and a removed one
 * (which resets the tip).
 */
public class CartTest extends CartTestSupport {

    @Test
    public void linesTotalsATimeChangeATipAnEditedAndARemovedLine() {
        openMenu();
        addItem("Burgers", "Classic Burger");
        addItem("Drinks", "Fountain Soda");
        app.tap("check_out_layout");
        assertShown("Classic Burger");
        assertShown("- Single patty ");
        assertShown("Fountain Soda");
        // $11.48 subtotal plus $0.92 sales tax gives the $12.40 total checked below.
        assertEquals("$11.48", text("val_sub_total"));
        assertShown("Sales tax");
        assertShown("$0.92");
        assertEquals("$12.40", text("custom_checkout_layout_total_value_text_view"));

        // The order tabs open on the order and hand the new pickup time back to the cart.
        app.tap("tv_pick_up_time_change").tap("pickupTime");
        // The cart's pickup time must end with the title of the slot picked here.
        String time = timeSlot(1).itemTitle;
        app.pick(time).tap("order_pickup_continue_button");
        assertEquals(ViewOrderCart.class, app.current().getClass());
        assertTrue(text("tv_pick_up_time"), text("tv_pick_up_time").endsWith(" " + time));

        // The tip is a share of the subtotal with tax, 10% unless another is picked.
        app.tap("add_tip");
        // The default 10% of $12.40 is $1.24.
        assertEquals("$1.24", text("tip_editText"));
        // Option 4 gives $2.48, which is 20% of $12.40. The total becomes $12.40 + $2.48 = $14.88.
        app.tap("tip_percentage_option_4").tap("done_button");
        assertEquals("$2.48", text("order_cart_layout_add_tip_edit_text"));
        assertEquals("$14.88", text("custom_checkout_layout_total_value_text_view"));

        tapInRow("order_item_list", "Fountain Soda", "lbl_edit");
        assertEquals(OrderItemDetailActivity.class, app.current().getClass());
        // The plus takes the soda from 1 to 2. At $2.49 each the line is $4.98, and the subtotal
        // is $11.48 + $2.49 = $13.97.
        app.tap("number_picker_plus").tap("add_order_button");
        assertShown("$4.98");
        assertEquals("$13.97", text("val_sub_total"));

        // A removed line changes the total the tip was worked out on: the tip goes.
        tapInRow("order_item_list", "Classic Burger", "img_remove");
        // Removing the $8.99 burger leaves $4.98. The tip must drop to 0 in both the view and
        // OrderManager, and the total is $4.98 + $0.40 tax = $5.38.
        assertNotShown("Classic Burger");
        assertEquals("$4.98", text("val_sub_total"));
        assertEquals("$0.00", text("order_cart_layout_add_tip_edit_text"));
        assertEquals(0, OrderManager.getOrderManagerInstance().getTipAmount());
        assertEquals("$5.38", text("custom_checkout_layout_total_value_text_view"));
    }
}
