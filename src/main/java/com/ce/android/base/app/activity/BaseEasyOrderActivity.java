package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.EasyOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * BaseEasyOrderActivity
 * <p/>
 * Base of the easy order screens: it holds the easy order being placed (preset, store, type,
 * address, time), binds the services the flow needs (preset retrieval by short code, store
 * detail, order creation) and offers the steps: retrieve the preset, fetch its store, create the
 * order and open the store's menu. The subclass receives the results through the listeners it
 * binds with.
 */
public abstract class BaseEasyOrderActivity extends Activity {

    private static final String TAG = BaseEasyOrderActivity.class.getSimpleName();

    protected Store store;
    protected PresetOrderConfig presetOrderConfig;
    protected OrdersBaseFragment.OrderType orderType;
    protected Address address;
    protected Calendar orderTime;
    /**
     * The requested fulfil time sent with the order, "yyyy-MM-dd'T'HH:mm:ss"; null for as soon as
     * possible.
     */
    protected String requestedFulFillTime;
    protected String shortCode;
    protected boolean isEasyOrderConfigMismatchError;

    /**
     * Closes the progress dialog when an error dialog is answered.
     */
    protected CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            stopProgressDialog();
        }
    };

    private ProgressDialog progressDialog;
    private EasyOrderService easyOrderService;
    private OrderLocationService orderLocationService;
    private CreateOrderService createOrderService;
    private EasyOrderListener easyOrderListener;
    private OrderLocationDetailListener orderLocationDetailListener;
    private OrderCreationListener orderCreationListener;

    /**
     * Binding connects asynchronously; until onServiceConnected the field is null and calls fail
     * through requireBound.
     */
    private ServiceConnection easyOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            easyOrderService = (EasyOrderService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away so later calls report it unbound instead of using
            // a dead service.
            easyOrderService = null;
        }
    };

    private ServiceConnection storeLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };

    private ServiceConnection createOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            createOrderService = (CreateOrderService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            createOrderService = null;
        }
    };

    /**
     * Binds the preset retrieval service; its results go to the listener.
     */
    protected void bindEasyOrderService(EasyOrderListener listener) {
        // The listener is only handed to the service when a call is made, since the service may
        // not be connected yet.
        easyOrderListener = listener;
        bindService(new Intent(this, EasyOrderService.class), easyOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds the store detail service; its results go to the listener.
     */
    protected void bindStoreLocationService(OrderLocationDetailListener listener) {
        orderLocationDetailListener = listener;
        bindService(new Intent(this, OrderLocationService.class), storeLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds the order creation service; its results go to the listener.
     */
    protected void bindCreateOrderService(OrderCreationListener listener) {
        orderCreationListener = listener;
        bindService(new Intent(this, CreateOrderService.class), createOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the backend for the preset of shortCode, in the app's language.
     */
    protected void retrieveEasyOrder() {
        // Without a connection no request goes out; answering the alert closes any progress
        // dialog.
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        try {
            PreConfigOrderRequest request = new PreConfigOrderRequest();
            request.setShortCode(shortCode);
            request.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());
            // Set again on each call, so the latest listener bound receives the result.
            requireBound(easyOrderService).setEasyOrderListener(easyOrderListener);
            easyOrderService.retrieveEasyOrder(request);
            // Shown only after the request has gone out; a failure before leaves no dialog to
            // close.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Asks the backend for the store of the preset.
     */
    protected void fetchOrderLocationDetail(String locationId) {
        try {
            requireBound(orderLocationService).setOrderLocationDetailListener(orderLocationDetailListener);
            orderLocationService.getOrderLocationsDetail(locationId);
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
            // The dialog may still be open from the previous step of the flow, so it is closed
            // before the error.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Creates the easy order at the store: the type, the delivery address (with the preset's
     * instructions) and the time (null for as soon as possible), which is kept in
     * requestedFulFillTime.
     */
    protected void createAnOrder(OrdersBaseFragment.OrderType orderType, Address address, Calendar orderTime) {
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // Locale.US keeps the digits ASCII on any device; e.g. 9:05 pm gives a time part of
        // T21:05:00. No zone is added, so it is the device's local time.
        requestedFulFillTime = orderTime != null
                ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(orderTime.getTime()) : null;
        Order order = new Order();
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        // store must be set before this call; a null store throws here.
        order.setLocationId(store.getStoreId());
        // The type's toString is the value sent, the same one checkValidDeliveryAddress compares
        // against.
        order.setOrderType(orderType != null ? orderType.toString() : null);
        order.setRequestedFulfillTime(requestedFulFillTime);
        order.setStatus(OrderStatus.OPEN);
        // Only delivery orders carry an address; the preset's instructions are added when it has
        // them.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            DeliveryInfo delivery = new DeliveryInfo();
            delivery.setDeliveryAddress(address);
            if (presetOrderConfig != null && presetOrderConfig.getDeliveryInfo() != null) {
                delivery.setDeliveryInstructions(presetOrderConfig.getDeliveryInfo().getDeliveryInstructions());
            }
            order.setDelivery(delivery);
        }
        try {
            requireBound(createOrderService).setOrderCreationListener(orderCreationListener);
            createOrderService.createOrder(order);
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Turns an unbound service into an IncentivioException with code 1002, so callers show the
     * generic error instead of failing on null.
     */
    private static <T> T requireBound(T service) throws IncentivioException {
        if (service == null) {
            throw new IncentivioException(1002, "Service not bound", "The service is not bound yet.");
        }
        return service;
    }

    /**
     * Tells whether the preset still needs a delivery address from the user: a delivery preset
     * that brings none.
     */
    protected boolean checkValidDeliveryAddress(PresetOrderConfig presetOrderConfig) {
        // A non-delivery preset never needs an address; a delivery preset needs one when it has no
        // delivery info or no address in it.
        return OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString().equals(presetOrderConfig.getOrderType())
                && (presetOrderConfig.getDeliveryInfo() == null || presetOrderConfig.getDeliveryInfo().getDeliveryAddress() == null);
    }

    /**
     * Opens the menu of the store for the created order and closes this screen.
     */
    protected void openMenuGroupListActivity(Store store) {
        Intent intent = new Intent();
        // The action comes from the brand, so each brand's own category list screen opens.
        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
        intent.putExtra("location.store", store);
        intent.putExtra("intent_extra_store_has_order_capability", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the progress dialog, once, until stopProgressDialog.
     */
    protected void showProgressDialog() {
        // Repeated calls while one is open add no second dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable, so the user cannot dismiss it while a request runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog.
     */
    protected void stopProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Each connection is unbound on its own, so one never bound does not stop the others.
        for (ServiceConnection connection : new ServiceConnection[]{easyOrderServiceConnection,
                storeLocationServiceConnection, createOrderServiceConnection}) {
            try {
                // unbindService throws IllegalArgumentException for a connection that was never
                // bound; that is caught below.
                unbindService(connection);
            } catch (Exception e) {
                // Not bound.
                Log.v(TAG, "Exception Occurred:" + e.getMessage());
            }
        }
        super.onDestroy();
    }
}
