/*
 * Pays for a cart of one Fountain Soda from Drinks through the payment chooser that checkout
 * opens. DropInActivity and PaymentsClient take static settings that decide their next result. A
 * nonce or payment data set before the pick pays the order and opens OrderConfirmationActivity,
 * while none leaves the cart in place with its order id.
 */
package com.ce.android.base.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braintreepayments.api.dropin.DropInActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.util.OrderManager;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;

import org.junit.Test;

/**
 * Paying by card through the brand's provider (Braintree's drop-in) and with Google Pay.
 * The stand-ins answer unpaid unless the test sets a result.
 */
public class CardPaymentTest extends PaymentTestSupport {

    @Test
    public void aCardNonceReachesMakePayment() {
        openCart("Drinks", "Fountain Soda");
        checkout();
        // The nonce is set before the pick, since the drop-in returns whatever was set when it
        // finishes.
        DropInActivity.setNextNonce("nonce-visa-1111");
        app.pick("Credit or debit card");
        assertEquals(app.screen(), OrderConfirmationActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("Order #" + OrderManager.getOrderManagerInstance().getOrderNumber()));
    }

    @Test
    public void withoutANonceTheOrderStaysUnpaidAndCanBePaidAgain() {
        openCart("Drinks", "Fountain Soda");
        checkout();
        app.pick("Credit or debit card");
        // With no nonce set, the app stays on the cart and keeps the order, so checkout can run
        // again.
        assertEquals(app.screen(), ViewOrderCart.class, app.current().getClass());
        assertTrue(OrderManager.getOrderManagerInstance().hasOrderID());

        checkout();
        assertTrue(app.screen(), app.screen().contains("Choose a payment method"));
    }

    @Test
    public void googlePayIsOfferedOnlyWhenReadyAndChargesTheDisplayTotal() {
        backend.setPaymentAttribute(STORE, "androidpayenabled", "true");
        openCart("Drinks", "Fountain Soda");
        checkout();
        // Google Pay enabled for the store but not yet ready on the device brings up the setup
        // prompt instead of the payment.
        assertTrue(app.screen(), app.screen().contains("Set up Google Pay"));
        app.pick("Cancel");

        PaymentsClient.setReadyToPay(true);
        checkout();
        assertFalse(app.screen(), app.screen().contains("Set up Google Pay"));
        PaymentsClient.setNextPaymentData(PaymentData.fromJson(
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"gpay-token-4242\"}}}"));
        // The total is read before paying and turned into a string by concatenation, to match the
        // request's totalPrice text.
        String total = OrderManager.getOrderManagerInstance().getDisplayTotalAmount() + "";
        app.pick("Google Pay");
        assertEquals(total, PaymentsClient.getLastRequest().getTransactionInfo().getTotalPrice());
        assertEquals(app.screen(), OrderConfirmationActivity.class, app.current().getClass());
    }
}
