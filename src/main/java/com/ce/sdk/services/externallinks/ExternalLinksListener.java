package com.ce.sdk.services.externallinks;

import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of ExternalLinksService.getExternalLinks.
 */
public interface ExternalLinksListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onExternalLinksSuccess(ExternalLinksResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onExternalLinksError(IncentivioException e);
}
