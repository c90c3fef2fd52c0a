package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GiftCardService.getMyGiftCard.
 */
public interface GiftCardListener {

    /**
     * Called with the user's gift card; it may be null or have no card identifier when the user
     * has none.
     */
    void onGiftCardSuccess(GiftCardResponse giftCardResponse);

    /**
     * Called when the gift card could not be fetched.
     */
    void onGiftCardError(IncentivioException incentivioException);
}
