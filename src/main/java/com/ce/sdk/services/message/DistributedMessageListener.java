package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DistributedMessageService.getDistributedMessage.
 */
public interface DistributedMessageListener {

    /**
     * Called with the message; it may be null when the server sent no body.
     */
    void onDistributedMessageSuccess(DistributedMessageResponse distributedMessageResponse);

    /**
     * Called when the message could not be fetched.
     */
    void onDistributedMessageError(IncentivioException incentivioException);
}
