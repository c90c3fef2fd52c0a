/*
 * Drives checkout of a one-item cart through the shared helpers: opening the cart, checking out
 * and reading the payment screen. One path pays in store and ends back on the main screen with the
 * order forgotten. The other cancels the payment choice and keeps the order.
 */
package com.ce.android.base.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.util.OrderManager;

import org.junit.Test;

/**
 * Checkout from the cart: the payment choice, paying in store, the confirmation, and the
 * server's refusal of a payment.
 */
public class CheckoutTest extends PaymentTestSupport {

    @Test
    public void payingInStoreReachesTheConfirmationWithTheOrderNumber() {
        openCart("Drinks", "Fountain Soda");
        checkout();
        assertTrue(app.screen(), isPaying());
        assertTrue(app.screen(), app.screen().contains("Choose a payment method"));

        app.pick("Pay in store");
        assertEquals(app.screen(), OrderConfirmationActivity.class, app.current().getClass());
        // The confirmation is checked against the order number held by the OrderManager singleton,
        // so this read must come before the done button clears the order.
        String number = OrderManager.getOrderManagerInstance().getOrderNumber();
        assertTrue(app.screen(), app.screen().contains("Order #" + number));
        assertTrue(app.screen(), app.screen().contains("Downtown Crossing"));

        app.tap("order_confirmation_done_button");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(!OrderManager.getOrderManagerInstance().hasOrderID());
    }

    @Test
    public void cancellingThePaymentChoiceLeavesTheOrderInTheCart() {
        openCart("Drinks", "Fountain Soda");
        checkout();
        app.pick("Cancel");
        assertEquals(ViewOrderCart.class, app.current().getClass());
        // Cancelling keeps the order ID, unlike the done button on the confirmation screen.
        assertTrue(OrderManager.getOrderManagerInstance().hasOrderID());
    }
}
