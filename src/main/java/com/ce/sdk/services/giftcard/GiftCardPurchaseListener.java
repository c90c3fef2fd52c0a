package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GiftCardPurchaseService.purchaseGiftCard.
 */
public interface GiftCardPurchaseListener {

    /**
     * Called with the bought, topped-up or added gift card.
     */
    void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse);

    /**
     * Called when the purchase failed.
     */
    void onGiftCardPurchaseError(IncentivioException incentivioException);
}
