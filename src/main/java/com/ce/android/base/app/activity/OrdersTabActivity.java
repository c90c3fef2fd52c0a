/*
 * Three services (order creation, order location and catalog) are bound lazily. Each method that
 * needs one binds it when its field is null and returns, and the connection callback calls that
 * method again once the service is bound. The tab fragments call back through
 * OrdersFragmentListener. createOrder builds an Order from their request, and sendOrder hands it
 * to CreateOrderService, holding it in pendingOrder while that service is unbound. The requested
 * type, address and time are kept in fields so that orderCreationListener can copy them into the
 * OrderManager singleton when the response arrives. currentFragment lets the activity tell the
 * visible tab that the catalog is ready or that its time was refused.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ExternalDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersPickupFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * OrdersTabActivity
 * <p/>
 * The order method screen of a store (action com.ce.android.base.app.activity.OrdersTab): a tab
 * for pickup, delivery and the external delivery links, as the store and the app config offer
 * them. Its extras ("location.store", the easy order, change time, order preparation error and
 * reorder extras) become the tabs' arguments. When a tab reports the chosen type and time, the
 * order is created (or the current order updated) and the store's menu opens; in the change time
 * flow the screen closes with RESULT_OK instead. For a reorder the store is looked up from the
 * order's location first.
 */
public class OrdersTabActivity extends Activity implements OrdersBaseFragment.OrdersFragmentListener {

    private static final String TAG = OrdersTabActivity.class.getSimpleName();
    /**
     * This is local time with seconds and no zone; an order time of 14:05 gives a value ending in
     * "T14:05:00".
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Comes from "location.store" or, for a reorder without one, from the location lookup; it
     * stays null until then.
     */
    private Store store;
    private boolean isChangePickupTimeFlow;
    private boolean isEasyOrder;
    private PresetOrderConfig presetOrderConfig;
    private boolean isReorder;
    private boolean isReorderWithNewOrder;
    private Order reorderItem;
    /**
     * Stays false until the catalog is ready, or until loadCatalog finds the brand needs none; the
     * tabs read it through isCatalogLoadingDone().
     */
    private boolean isCatalogLoadingDone = false;
    private ProgressDialog progressDialog;
    /**
     * The tab last passed to showTab; it is the target of the catalog-ready and time-error
     * callbacks.
     */
    private Fragment currentFragment;

    private Button pickupTabButton;
    private Button deliveryTabButton;
    private Button externalTabButton;

    private CreateOrderService createOrderService;
    /**
     * Holds at most one order. A second request made before the service binds replaces the first.
     */
    private Order pendingOrder;
    /**
     * The four requested* fields describe only the latest createOrder call and are read back in
     * onOrderCreationSuccess.
     */
    private OrderType requestedOrderType;
    private Address requestedAddress;
    private Calendar requestedOrderTime;
    private String requestedFulfillTime;
    private OrderLocationService orderLocationService;
    private CatalogRetrievalService catalogRetrievalService;

    private ServiceConnection createOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            createOrderService = (CreateOrderService) ((LocalBinder) service).getService();
            // An order asked for before the service was bound is sent now.
            if (createOrderService != null && pendingOrder != null) {
                sendOrder(pendingOrder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            createOrderService = null;
        }
    };

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
            if (orderLocationService != null) {
                // Calling it again now that the field is set takes the lookup branch instead of
                // binding a second time.
                fetchReorderStore();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };

    private ServiceConnection catalogServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) service).getService();
            if (catalogRetrievalService != null) {
                // As with the location service, the second call goes past the binding step and
                // starts the cache load.
                loadCatalog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            catalogRetrievalService = null;
        }
    };

    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse createOrderResponse) {
            stopProgressDialog();
            if (createOrderResponse == null || createOrderResponse.getOrderId() == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                return;
            }
            OrderManager orderManager = OrderManager.getOrderManagerInstance();
            orderManager.setOrderID(createOrderResponse.getOrderId());
            orderManager.setOrderType(requestedOrderType);
            orderManager.setSelectedStore(store);
            // requestedFulfillTime is null for an as-soon-as-possible order.
            orderManager.setRequestedFulFillTime(requestedFulfillTime);
            // Only the time of the chosen type is kept. The other time is cleared, and pickup also
            // clears the address, so switching from delivery leaves no stale delivery data.
            if (requestedOrderType == OrderType.ORDER_TYPE_DELIVERY) {
                orderManager.setAddress(requestedAddress);
                orderManager.setDeliveryTime(requestedOrderTime);
                orderManager.setPickupTime(null);
            } else {
                orderManager.setAddress(null);
                orderManager.setPickupTime(requestedOrderTime);
                orderManager.setDeliveryTime(null);
            }
            // In the change time flow the caller already has its menu, so only RESULT_OK is
            // returned.
            if (isChangePickupTimeFlow) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The menu opens as a reorder only when the old order's id was reused, the same
                // condition createOrder uses to choose that id.
                openMenu(true, isReorder && !isReorderWithNewOrder);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException incentivioException) {
            stopProgressDialog();
            Log.d(TAG, "Order creation failed: " + incentivioException.getErrorMessage());
            if (CommonUtils.isOrderPreparationError(incentivioException)) {
                // The time can no longer be served: the tab checks availability again and reopens
                // its picker.
                CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
                        if (currentFragment instanceof OrdersPickupFragment) {
                            ((OrdersPickupFragment) currentFragment).orderTimeErrorPopupClick();
                        } else if (currentFragment instanceof OrdersDeliveryFragment) {
                            ((OrdersDeliveryFragment) currentFragment).orderTimeErrorPopupClick();
                        }
                    }
                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrdersTabActivity.this));
            } else if (incentivioException.getErrorDescription(OrdersTabActivity.this) != null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription(OrdersTabActivity.this));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialog();
            // The fetched store replaces the null one, and the tabs are built only now.
            OrdersTabActivity.this.store = store;
            setUpTabs();
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException incentivioException) {
            stopProgressDialog();
            // Without a store the screen cannot go on, so any button on the dialog closes it.
            CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
                    finish();
                }
            }, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {
        @Override
        public void onSuccess(CatalogResponse[] catalogResponses) {
            // The responses themselves are not used; only the fact that loading finished matters.
            setCatalogLoaded();
        }

        @Override
        public void onError(IncentivioException incentivioException) {
            // The menu loads the catalog itself when the cache could not be filled.
            setCatalogLoaded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_tab);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An empty Bundle stands in for missing extras, so every read below falls back to its
        // default (false or null).
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        store = extras.getParcelable("location.store");
        isChangePickupTimeFlow = extras.getBoolean("intent_extra_change_pickup_time", false);
        isEasyOrder = extras.getBoolean("is_easy_order", false);
        presetOrderConfig = extras.getParcelable("easy_order_key");
        isReorder = extras.getBoolean("intent_extra_store_is_reorder", false);
        isReorderWithNewOrder = extras.getBoolean("intent_extra_store_is_reorder_with_new_order", false);
        reorderItem = extras.getParcelable("intent_extra_store_reorder_item");

        pickupTabButton = (Button) findViewById(R.id.orders_tab_pickup);
        deliveryTabButton = (Button) findViewById(R.id.orders_tab_delivery);
        externalTabButton = (Button) findViewById(R.id.orders_tab_external);
        CommonUtils.setTextViewStyle(this, pickupTabButton, TextViewUtils.TextViewTypes.TAB_BUTTON);
        CommonUtils.setTextViewStyle(this, deliveryTabButton, TextViewUtils.TextViewTypes.TAB_BUTTON);
        CommonUtils.setTextViewStyle(this, externalTabButton, TextViewUtils.TextViewTypes.TAB_BUTTON);
        pickupTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(R.id.orders_tab_pickup);
            }
        });
        deliveryTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(R.id.orders_tab_delivery);
            }
        });
        externalTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(R.id.orders_tab_external);
            }
        });

        // The order service is bound up front on every path, so it is usually ready by the time a
        // tab asks for an order.
        bindService(new Intent(this, CreateOrderService.class), createOrderServiceConnection, Context.BIND_AUTO_CREATE);
        // An explicit store wins. A reorder with no store waits for the lookup, and with neither
        // there is nothing to show, so the screen closes.
        if (store == null && reorderItem != null) {
            fetchReorderStore();
        } else if (store != null) {
            setUpTabs();
        } else {
            finish();
        }
    }

    /**
     * Looks up the store of the order being reordered; the tabs follow once it arrives.
     */
    private void fetchReorderStore() {
        // The first call only binds; onServiceConnected calls this again.
        if (orderLocationService == null) {
            bindService(new Intent(this, OrderLocationService.class), orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        try {
            orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
            orderLocationService.getOrderLocationsDetail(reorderItem.getLocationId());
            // The dialog is shown after the request is sent; if the call throws, only a log entry
            // is written and no dialog appears.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
        }
    }

    /**
     * Shows the tabs that the store (and, for an easy order, its preset) offers, opens the one
     * of the current order type, and starts loading the store's catalog.
     */
    private void setUpTabs() {
        setTitle(store.getTitle());
        // A preset type applies only to an easy order that carries a preset; otherwise it is null
        // and does not narrow the tabs.
        String presetType = isEasyOrder && presetOrderConfig != null ? presetOrderConfig.getOrderType() : null;
        // For example, a store accepting both types with a delivery preset shows only the delivery
        // tab.
        boolean pickup = store.isPickupOrdersAccepted()
                && (presetType == null || presetType.equals(OrderType.ORDER_TYPE_PICK_UP.toString()));
        boolean delivery = store.isDeliveryOrdersAccepted()
                && (presetType == null || presetType.equals(OrderType.ORDER_TYPE_DELIVERY.toString()));
        // The external links tab never shows in the easy order, change time or reorder flows, nor
        // when the app configs are missing.
        boolean external = !isEasyOrder && !isChangePickupTimeFlow && !isReorder
                && IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs() != null
                && IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().isDeliveryExternalLinksEnabled();
        pickupTabButton.setVisibility(pickup ? View.VISIBLE : View.GONE);
        deliveryTabButton.setVisibility(delivery ? View.VISIBLE : View.GONE);
        externalTabButton.setVisibility(external ? View.VISIBLE : View.GONE);

        // The starting type comes from the preset first, then from the reordered order, then from
        // the current OrderManager order.
        OrderType current = OrderManager.getOrderManagerInstance().getOrderType();
        if (presetType != null) {
            current = presetType.equals(OrderType.ORDER_TYPE_DELIVERY.toString()) ? OrderType.ORDER_TYPE_DELIVERY : OrderType.ORDER_TYPE_PICK_UP;
        } else if (isReorder && reorderItem != null && reorderItem.getOrderType() != null) {
            current = reorderItem.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString()) ? OrderType.ORDER_TYPE_DELIVERY : OrderType.ORDER_TYPE_PICK_UP;
        }
        // Delivery opens when it is the current type or pickup is unavailable. With both tabs
        // available and no current type, pickup opens. When no tab is available, none is shown.
        if (delivery && (current == OrderType.ORDER_TYPE_DELIVERY || !pickup)) {
            showTab(R.id.orders_tab_delivery);
        } else if (pickup) {
            showTab(R.id.orders_tab_pickup);
        } else if (external) {
            showTab(R.id.orders_tab_external);
        }
        // Loading starts after a tab exists, so setCatalogLoaded has a tab to notify.
        loadCatalog();
    }

    /**
     * Shows the tab of the given button with the screen's extras as its arguments.
     */
    private void showTab(int tabId) {
        Fragment fragment;
        // Each call builds a new fragment, so switching tabs discards what the previous tab held.
        // The external tab gets no listener.
        if (tabId == R.id.orders_tab_delivery) {
            OrdersDeliveryFragment deliveryFragment = new OrdersDeliveryFragment();
            deliveryFragment.setOrdersFragmentListener(this);
            fragment = deliveryFragment;
        } else if (tabId == R.id.orders_tab_external) {
            fragment = new ExternalDeliveryFragment();
        } else {
            OrdersPickupFragment pickupFragment = new OrdersPickupFragment();
            pickupFragment.setOrdersFragmentListener(this);
            fragment = pickupFragment;
        }
        // A copy is used so that adding the store does not change the intent. The store is added
        // because a reorder's looked-up store is not in the extras.
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        arguments.putParcelable("location.store", store);
        fragment.setArguments(arguments);
        // Exactly one button is marked selected: the one matching tabId.
        pickupTabButton.setSelected(tabId == R.id.orders_tab_pickup);
        deliveryTabButton.setSelected(tabId == R.id.orders_tab_delivery);
        externalTabButton.setSelected(tabId == R.id.orders_tab_external);
        currentFragment = fragment;
        getFragmentManager().beginTransaction().replace(R.id.orders_tab_container, fragment).commit();
    }

    /**
     * Brands on cached catalogs fill the store's catalog cache while the user chooses; the others
     * have nothing to wait for.
     */
    private void loadCatalog() {
        // Brands without cached catalogs are marked ready at once, so the tabs never wait for
        // them.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
            isCatalogLoadingDone = true;
            return;
        }
        if (catalogRetrievalService == null) {
            bindService(new Intent(this, CatalogRetrievalService.class), catalogServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        try {
            catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
            // The cache is filled for this store's id; completion, success or error, arrives at
            // catalogRetrievalListener.
            catalogRetrievalService.getCacheCatalogs(store.getStoreId());
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
            // A failed request still counts as done, so a tab waiting on the catalog is released.
            setCatalogLoaded();
        }
    }

    /**
     * Marks the catalog as loaded and lets the tab finish a continue that waited for it.
     */
    private void setCatalogLoaded() {
        isCatalogLoadingDone = true;
        stopProgressDialog();
        // Only the pickup and delivery tabs are told; the external tab has nothing waiting on the
        // catalog.
        if (currentFragment instanceof OrdersPickupFragment) {
            ((OrdersPickupFragment) currentFragment).setCatalogLoaded();
        } else if (currentFragment instanceof OrdersDeliveryFragment) {
            ((OrdersDeliveryFragment) currentFragment).setCatalogLoaded();
        }
    }

    /**
     * Tells whether the store's catalog is ready, so that ordering can continue.
     */
    public boolean isCatalogLoadingDone() {
        return isCatalogLoadingDone;
    }

    @Override
    public void onBrowseMenuClicked() {
        openMenu(false, false);
    }

    @Override
    public void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderTime) {
        // Ordering from a tab and continuing an easy order follow the same path.
        createOrder(orderType, address, orderTime);
    }

    @Override
    public void onEasyOrderContinue(OrderType orderType, Address address, Calendar orderTime) {
        createOrder(orderType, address, orderTime);
    }

    /**
     * Creates the order of the chosen type and time (null for as soon as possible), or updates
     * the current order of this store (the copied order of a reorder).
     */
    private void createOrder(OrderType orderType, Address address, Calendar orderTime) {
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        requestedOrderType = orderType;
        requestedAddress = address;
        requestedOrderTime = orderTime;
        // Example: a Calendar at 14:05 gives a string of the form year-month-day, then
        // "T14:05:00". A null time stays null, which means as soon as possible.
        requestedFulfillTime = orderTime != null ? new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(orderTime.getTime()) : null;

        Order order = new Order();
        // Order id choice: a reorder that keeps the old order reuses its id. Otherwise the current
        // order's id is reused only when its store equals this one. With neither, no id is set, so
        // the order is new.
        if (isReorder && !isReorderWithNewOrder && reorderItem != null) {
            order.setOrderId(reorderItem.getOrderId());
        } else if (orderManager.hasOrderID() && store.equals(orderManager.getSelectedStore())) {
            order.setOrderId(orderManager.getOrderID());
        }
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(store.getStoreId());
        order.setOrderType(orderType.toString());
        order.setRequestedFulfillTime(requestedFulfillTime);
        order.setStatus(OrderStatus.OPEN);
        if (orderType == OrderType.ORDER_TYPE_DELIVERY) {
            DeliveryInfo delivery = new DeliveryInfo();
            delivery.setDeliveryAddress(address);
            // Saved delivery instructions are sent when present, and an empty string is sent
            // otherwise.
            delivery.setDeliveryInstructions(orderManager.getDeliveryInstructions() != null ? orderManager.getDeliveryInstructions() : "");
            order.setDelivery(delivery);
        }
        sendOrder(order);
    }

    private void sendOrder(Order order) {
        // When offline, the alert is shown and the order is neither sent nor queued.
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        if (createOrderService == null) {
            pendingOrder = order;
            return;
        }
        // pendingOrder is cleared before sending, so a later onServiceConnected does not send the
        // same order again.
        pendingOrder = null;
        try {
            createOrderService.setOrderCreationListener(orderCreationListener);
            createOrderService.createOrder(order);
            // The dialog opens only after the request went out; orderCreationListener closes it.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.e(TAG, "Exception Occurred:" + e.getErrorMessage());
        }
    }

    /**
     * Opens the store's menu, for ordering or only browsing; a reorder opens on its cart.
     */
    private void openMenu(boolean hasOrderCapability, boolean isReorderMenu) {
        Intent intent = new Intent();
        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
        intent.putExtra("location.store", store);
        intent.putExtra("intent_extra_store_has_order_capability", hasOrderCapability);
        // "came.from.order.method" is always true from this screen, unlike the two flags that vary
        // with the call.
        intent.putExtra("came.from.order.method", true);
        intent.putExtra("intent_extra_store_is_reorder", isReorderMenu);
        startActivity(intent);
    }

    /**
     * Shows the screen's progress dialog, once, until stopProgressDialog.
     */
    public void showProgressDialog() {
        // While a dialog exists, further calls do nothing, so several requests share one dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Closes the screen's progress dialog.
     */
    public void stopProgressDialog() {
        // Nothing happens once the activity is finishing. Otherwise the field is reset to null, so
        // the next showProgressDialog builds a new dialog.
        if (progressDialog != null && !isFinishing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Each connection is unbound in its own try, so a connection that was never bound does not
        // stop the others from being released.
        for (ServiceConnection connection : new ServiceConnection[]{createOrderServiceConnection,
                orderLocationServiceConnection, catalogServiceConnection}) {
            try {
                unbindService(connection);
            } catch (Exception e) {
                // Not bound.
                Log.v(TAG, "Exception Occurred:" + e.getMessage());
            }
        }
        super.onDestroy();
    }
}
