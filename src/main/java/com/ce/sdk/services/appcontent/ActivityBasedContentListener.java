package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of ActivityBasedContentService.getActivityBasedContents.
 */
public interface ActivityBasedContentListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onActivityBasedContentServiceError(IncentivioException e);
}
