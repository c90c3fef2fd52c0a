package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of MessageService.getMessageDetail.
 */
public interface MessageDetailListener {

    /**
     * Called with the message.
     */
    void onMessageDetailSuccess(MessageDetailResponse messageDetailResponse);

    /**
     * Called when the message could not be fetched.
     */
    void onMessageDetailError(IncentivioException incentivioException);
}
