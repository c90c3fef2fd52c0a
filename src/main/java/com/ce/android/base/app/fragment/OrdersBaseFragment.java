package com.ce.android.base.app.fragment;

/**
 * OrdersBaseFragment
 * <p/>
 * Base of the order method fragments (pickup, delivery). Minimal version: only the order type
 * that the brand's default order method names (BrandProperties.getDefaultOrderMethod); later
 * work of the order area completes it.
 */
public abstract class OrdersBaseFragment extends BaseFragment {

    /**
     * How an order is fulfilled.
     */
    public enum OrderType {
        ORDER_TYPE_PICK_UP
    }
}
