/*
 * Runs the signed-in user's gift card lookup and a gift card purchase through the SDK services,
 * reading each callback's result with answer or assertError.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;

import org.junit.Test;

public class GiftcardServicesTest extends SdkServiceTestSupport {

    @Test
    public void theUsersGiftCardIsFoundAndANewOneBought() throws Exception {
        signIn();
        GiftCardService service = bind(GiftCardService.class);
        service.setGiftCardListener(listener(GiftCardListener.class));
        // A null card number fetches the user's own card at 25.00, while a card number the backend
        // lacks ends in GIFT_CARD_NOT_FOUND.
        service.getMyGiftCard(null);
        assertEquals("25.00", this.<GiftCardResponse>answer("onGiftCardSuccess").getCardAccountBalance());
        service.getMyGiftCard("6006000000000000");
        assertError("onGiftCardError", "GIFT_CARD_NOT_FOUND");

        GiftCardPurchaseService purchase = bind(GiftCardPurchaseService.class);
        purchase.setGiftCardPurchaseListener(listener(GiftCardPurchaseListener.class));
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        // An amount of 50000 with a payment token yields a purchased card whose balance reads
        // 50.00.
        request.setAmount("50000");
        request.setPaymentToken("tok_4111111111111111");
        purchase.purchaseGiftCard(request);
        assertEquals("50.00", this.<GiftCardResponse>answer("onGiftCardPurchaseSuccess").getCardAccountBalance());
    }
}
