package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.util.LocalBinder;

import java.util.Calendar;

/**
 * OrdersBaseFragment
 * <p/>
 * Base of the order method tabs of OrdersTabActivity (pickup, delivery, external delivery). It
 * reads the store from the arguments ("location.store"), checks the store's order availability
 * and hands the answer to onCheckAvailabilityReceived, and shows a progress dialog meanwhile.
 */
public abstract class OrdersBaseFragment extends BaseFragment {

    private static final String TAG = OrdersBaseFragment.class.getSimpleName();

    /**
     * Local broadcast sent by sendBroadcast when a tab has settled its choice.
     */
    public static final String ACTION_ORDERS_TAB_UPDATED = "com.ce.android.base.app.fragment.OrdersBaseFragment.updated";

    /**
     * How an order is fulfilled. toString() gives the name the backend and the easy order presets
     * use ("PICKUP", "DELIVERY").
     */
    public enum OrderType {
        ORDER_TYPE_PICK_UP("PICKUP"),
        ORDER_TYPE_DELIVERY("DELIVERY");

        private final String value;

        OrderType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Callbacks of the order method tabs to their activity.
     */
    public interface OrdersFragmentListener {
        /**
         * The user wants to see the menu without ordering.
         */
        void onBrowseMenuClicked();

        /**
         * The user chose an order type and time (null for as soon as possible); for delivery, the
         * address.
         */
        void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderTime);

        /**
         * Same as onOrderMenuClicked, for an easy order.
         */
        void onEasyOrderContinue(OrderType orderType, Address address, Calendar orderTime);
    }

    private OrderAvailabilityCheckService orderAvailabilityCheckService = null;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the last check asked for while the service was not yet bound. A second call before the
     * bind completes overwrites these values, so only the latest arguments are sent.
     */
    private boolean isAvailabilityRequestPending = false;
    private Address pendingAddress = null;
    private String pendingPresetOrderConfigId = null;
    private String pendingOrderId = null;

    private ServiceConnection availabilityServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder assumes the service runs in this process and hands out its
            // own instance.
            orderAvailabilityCheckService = (OrderAvailabilityCheckService) ((LocalBinder) service).getService();
            // A check asked for before the service was bound is sent now.
            if (orderAvailabilityCheckService != null && isAvailabilityRequestPending) {
                // The service is now non-null, so this call clears the pending flag and sends the
                // check.
                checkOrderAvailability(pendingAddress, pendingPresetOrderConfigId, pendingOrderId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the next check binds again and waits, as on the first call.
            orderAvailabilityCheckService = null;
        }
    };

    /**
     * Receives the store's availability for this tab.
     */
    protected abstract void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse);

    /**
     * Returns the store the order is for, from the "location.store" argument.
     */
    public Store getStore() {
        // Null without arguments. checkOrderAvailability dereferences it, so a tab must carry a
        // store before any check.
        return getArguments() != null ? (Store) getArguments().getParcelable("location.store") : null;
    }

    /**
     * Asks the backend whether the store takes orders, and when; the answer goes to
     * onCheckAvailabilityReceived. The address is given for delivery, the preset id for an easy
     * order ("" otherwise) and the order id when an order exists.
     */
    public void checkOrderAvailability(Address address, String presetOrderConfigId, String orderId) {
        // Without a connection the check is dropped, not kept pending; the user must ask again.
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // Not bound yet: the arguments are stored and the bind is started. onServiceConnected
        // sends the check once the bind completes.
        if (orderAvailabilityCheckService == null) {
            isAvailabilityRequestPending = true;
            pendingAddress = address;
            pendingPresetOrderConfigId = presetOrderConfigId;
            pendingOrderId = orderId;
            // getActivity() must be non-null here, so checks only run while the fragment is
            // attached.
            getActivity().bindService(new Intent(getActivity(), OrderAvailabilityCheckService.class),
                    availabilityServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        isAvailabilityRequestPending = false;
        try {
            // The service is shared by the tabs, so the listener is set again for each check.
            orderAvailabilityCheckService.setOrderAvailabilityCheckListener(availabilityListener);
            orderAvailabilityCheckService.checkOrderAvailability(getStore().getStoreId(), address, presetOrderConfigId, orderId);
            // The dialog is shown only after the call has gone out. If the call throws, no dialog
            // appears and the failure is only logged.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
        }
    }

    private OrderAvailabilityCheckListener availabilityListener = new OrderAvailabilityCheckListener() {
        @Override
        public void orderAvailabilityCheckSuccess(OrderAvailabilityResponse orderAvailabilityResponse) {
            // The dialog is closed first. The answer is dropped when the fragment has already left
            // its activity.
            stopProgressDialog();
            if (getActivity() != null) {
                onCheckAvailabilityReceived(orderAvailabilityResponse);
            }
        }

        @Override
        public void checkWithinDeliveryRadiusSuccess(boolean withinDeliveryRadius) {
            // The tabs ask only for availability, whose answer carries the delivery distance.
        }

        @Override
        public void orderAvailabilityCheckError(IncentivioException incentivioException) {
            stopProgressDialog();
            if (getActivity() == null) {
                return;
            }
            // A description from the exception is shown as it is. A null exception or a missing
            // description gets the generic error.
            if (incentivioException != null && incentivioException.getErrorDescription(getActivity()) != null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription(getActivity()));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    /**
     * Tells the app, by a local broadcast, that this tab has settled its choice (a time picked or
     * the picker closed, the links shown).
     */
    public void sendBroadcast() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_ORDERS_TAB_UPDATED));
        }
    }

    /**
     * Shows the progress dialog, once, until stopProgressDialog.
     */
    protected void showProgressDialog() {
        // Showing is idempotent: a second call while the dialog is up does nothing. Without an
        // activity nothing is shown.
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog while the activity is alive.
     */
    protected void stopProgressDialog() {
        Activity activity = getActivity();
        // While the activity is gone or finishing, the field is left as it is, so a later show
        // keeps reusing it.
        if (activity != null && !activity.isFinishing() && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before unbinding, and both happen before the superclass teardown.
        stopProgressDialog();
        try {
            getActivity().unbindService(availabilityServiceConnection);
        } catch (Exception e) {
            // Not bound: no check was asked for.
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
        }
        super.onDestroy();
    }
}
