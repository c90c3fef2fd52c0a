package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of a group request of {@link GroupRetrievalService}.
 */
public interface GroupRetrievalListener {

    /**
     * Called with the group that was retrieved.
     *
     * @param groupResponse the group
     */
    void onSuccess(GroupResponse groupResponse);

    /**
     * Called when the group could not be retrieved.
     *
     * @param incentivioException the error
     */
    void onError(IncentivioException incentivioException);
}
