package com.ce.android.base.app.cart;

import static org.junit.Assert.assertEquals;

import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Test;

/**
 * An item with a mandatory option group: adding it without the choice is refused, the price
 * follows the options and the quantity, and it is added to the cart; its instructions can be
 * edited from the cart, and the screen turns while they are open.
 */
public class ItemDetailTest extends CartTestSupport {

    @Test
    public void aMandatoryChoiceIsNeededAndThePriceFollowsOptionsAndQuantity() {
        openMenu();
        openItem("Desserts", "Milkshake");
        // The base price before any option is chosen.
        assertEquals("$4.99", text("item_price"));

        // Adding without the mandatory Flavour choice shows the error dialog and leaves the detail
        // screen open.
        app.tap("add_order_button");
        assertShown("Please choose at least 1 of Flavour.");
        app.tap("custom_dialog_button_ok");
        assertEquals(OrderItemDetailActivity.class, app.current().getClass());

        app.pick("Flavour *");
        app.pick("Strawberry (+0.50)");
        assertEquals(" (+0.50)", text("topping_price"));
        // After the quantity goes to 2, the shown surcharge becomes +1.00, twice the +0.50 of one
        // strawberry.
        app.tap("number_picker_plus");
        app.pick("Chocolate");
        app.pick("Strawberry (+0.50)");
        assertEquals(" (+1.00)", text("topping_price"));

        app.tap("add_order_button");
        // Both units of the one added line count, so the cart badge shows 2.
        assertEquals(2, OrderManager.getOrderManagerInstance().getTotalItemCount());
        assertEquals("2", text("custom_checkout_layout_total_count_text_view"));
    }

    @Test
    public void optionsOfTheCustomizeDialogAndInstructionsReachTheCart() {
        openMenu();
        openItem("Burgers", "Classic Burger");
        app.tap("customize_order").pick("Extras");
        // Cheddar +1.00 and Bacon +1.50 make the +2.50 shown. The subtotal is the $8.99 burger
        // plus $2.50, which is $11.49.
        tick("Cheddar cheese (+1.00)");
        tick("Bacon (+1.50)");
        app.tap("customize_order_dialog_done_button");
        assertEquals(" (+2.50)", text("topping_price"));
        app.type("special_instructions_edittext", "No onions");
        app.tap("add_order_button");

        app.tap("check_out_layout");
        assertShown("- Cheddar cheese (+1.00)");
        assertShown("- Bacon (+1.50)");
        assertEquals("$11.49", text("val_sub_total"));
        tapInRow("order_item_list", "Classic Burger", "lbl_instructions_image");
        assertEquals("No onions", text("special_instructions_edittext"));
        // done_button writes the edited instructions onto the order line. Reopening the dialog
        // must read them back from there.
        app.type("special_instructions_edittext", "No onions, extra pickles").tap("done_button");
        // The line comes back from the order with its new instructions.
        tapInRow("order_item_list", "Classic Burger", "lbl_instructions_image");
        assertEquals("No onions, extra pickles", text("special_instructions_edittext"));
    }

    @Test
    public void turningTheCartWithTheInstructionsOpenKeepsTheCart() {
        openMenu();
        openItem("Burgers", "Classic Burger");
        app.type("special_instructions_edittext", "No onions");
        app.tap("add_order_button");
        app.tap("check_out_layout");
        tapInRow("order_item_list", "Classic Burger", "lbl_instructions_image");

        // the device turns: Android makes the cart and its dialog again
        app.current().recreate();
        app.settle();
        assertEquals(ViewOrderCart.class, app.current().getClass());
        assertShown("Classic Burger");
    }
}
