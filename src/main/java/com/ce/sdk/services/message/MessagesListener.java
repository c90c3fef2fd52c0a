package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of MessageService.getNewMessages and MessageService.getReadMessages.
 */
public interface MessagesListener {

    /**
     * Called with one page of unread messages.
     */
    void onGetNewMessagesSuccess(MessageResponse messageResponse);

    /**
     * Called when the unread messages could not be fetched.
     */
    void onGetNewMessagesError(IncentivioException incentivioException);

    /**
     * Called with one page of read messages.
     */
    void onGetReadMessagesSuccess(MessageResponse messageResponse);

    /**
     * Called when the read messages could not be fetched.
     */
    void onGetReadMessagesError(IncentivioException incentivioException);
}
