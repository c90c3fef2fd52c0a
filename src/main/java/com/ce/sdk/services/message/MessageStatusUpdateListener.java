package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of MessageService.deleteMessage; a read mark gets no reply.
 */
public interface MessageStatusUpdateListener {

    /**
     * Called when the message status was changed.
     */
    void onMessageStatusUpdateSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse);

    /**
     * Called when the message status could not be changed.
     */
    void onMessageStatusUpdateError(IncentivioException incentivioException);
}
