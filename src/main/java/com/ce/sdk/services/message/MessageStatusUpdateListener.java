package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of MessageService.markMessageAsRead and MessageService.deleteMessage.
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
