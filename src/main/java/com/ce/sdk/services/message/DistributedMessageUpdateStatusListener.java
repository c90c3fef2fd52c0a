package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DistributedMessageService.updateDistributedMessageStatus.
 */
public interface DistributedMessageUpdateStatusListener {

    /**
     * Called with the HTTP status of the change.
     */
    void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse);

    /**
     * Called when the status could not be changed.
     */
    void onDistributedMessageUpdateStatusError(IncentivioException incentivioException);
}
