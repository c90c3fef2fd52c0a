package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AddCardService.addCard.
 */
public interface AddCardListener {

    /**
     * Called when the server answered; true only when it saved the card.
     */
    void onAddCardSuccess(Boolean success);

    /**
     * Called when the card could not be saved.
     */
    void onAddCardError(IncentivioException incentivioException);
}
