package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of EasyOrderService.retrieveEasyOrder.
 */
public interface EasyOrderListener {

    /**
     * Called with the preset order found for the code.
     */
    void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig);

    /**
     * Called when no preset order could be retrieved.
     */
    void onEasyOrderError(IncentivioException incentivioException);
}
