/*
 * Tests the payment services: a card payment one below the order total must be refused, and a
 * signed-in user can save a card.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;

import org.junit.Test;

public class PaymentServicesTest extends SdkServiceTestSupport {

    @Test
    public void aRefusedPaymentReachesTheErrorListener() throws Exception {
        String orderId = openOrder("item-soda");
        // The total comes from the add item reply that openOrder() leaves behind.
        int total = this.<AddOrderItemResponse>answer("onOrderItemAddSuccess").getOrderTotal().getTotal();
        PaymentService service = bind(PaymentService.class);
        service.setMakePaymentListener(listener(MakePaymentListener.class));
        MakePaymentRequest request = new MakePaymentRequest();
        // One less than the total, for example 999 for a total of 1000, so the amounts differ and
        // the backend must answer PAYMENT_AMOUNT_MISMATCH.
        request.setAmount(total - 1);
        request.setPaymentType(PaymentType.CARD_NOT_PRESENT);
        request.setPaymentToken("tok_4111111111111111");
        service.makePayment(request, orderId, "EN");
        assertError("onMakePaymentServiceError", "PAYMENT_AMOUNT_MISMATCH");
    }

    @Test
    public void aCardIsSaved() throws Exception {
        // Only this test signs in; the payment test above runs without a user token.
        signIn();
        AddCardService service = bind(AddCardService.class);
        service.setAddCardListener(listener(AddCardListener.class));
        CreditCard card = new CreditCard();
        card.setPaymentType("Card");
        card.setExpirationMonth(12);
        card.setExpirationYear(2030);
        card.setPaymentToken("tok_5555555555554444");
        service.addCard(card);
        // The success callback is expected to receive Boolean true as its single argument.
        assertEquals(true, answer("onAddCardSuccess"));
    }
}
