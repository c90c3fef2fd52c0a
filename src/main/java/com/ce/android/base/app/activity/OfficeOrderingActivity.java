/*
 * A confirmation screen for an easy-order preset that works on the base class's fields. onCreate
 * reads the preset, the store and an optional Calendar from the intent, derives orderType and
 * address from the preset, and fills four labels. confirm then takes one of two paths. It either
 * calls createAnOrder, whose outcome reaches orderCreationListener and, on success, fills the
 * OrderManager singleton and opens the menu group list. Or it passes the preset on to the order
 * tabs screen and closes. Errors set isEasyOrderConfigMismatchError and show a dialog that reports
 * through customAlertDialogListener.
 */
package com.ce.android.base.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderCreationListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * OfficeOrderingActivity
 * <p/>
 * Confirmation page of an easy order whose preset asks for one: it shows the store, the order
 * type, the time and the delivery address of the preset. Confirming creates the order at once
 * when the preset fixes its type and time (and brings the address a delivery needs) and opens the
 * menu; otherwise the order tabs open for the user to choose. Extras: "easy_order_key" (the
 * preset), "store_key" (the store) and "fulfillmentTime_key" (a Calendar, when the preset has a
 * time).
 */
public class OfficeOrderingActivity extends BaseEasyOrderActivity {

    private static final String TAG = OfficeOrderingActivity.class.getSimpleName();

    /**
     * Handles the outcome of createAnOrder started from confirm; every branch closes the progress
     * dialog first.
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse createOrderResponse) {
            stopProgressDialog();
            // A response without an order id is treated as a failure, and OrderManager is left
            // untouched.
            if (createOrderResponse == null || createOrderResponse.getOrderId() == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                return;
            }
            // The whole order state goes into the shared OrderManager before the menu opens, so
            // later screens read the type, store, address, time and preset from there.
            OrderManager orderManager = OrderManager.getOrderManagerInstance();
            orderManager.setOrderID(createOrderResponse.getOrderId());
            orderManager.setOrderType(orderType);
            orderManager.setSelectedStore(store);
            orderManager.setAddress(address);
            orderManager.setRequestedFulFillTime(requestedFulFillTime);
            orderManager.setEasyOrder(true);
            orderManager.setPresetOrderConfig(presetOrderConfig);
            if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                // The apt/suite is taken from the preset's address when there is one, and
                // otherwise cleared to null.
                orderManager.setAptSuite(address != null ? address.getAptSuite() : null);
                orderManager.setFullAddress(OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                orderManager.setDeliveryTime(orderTime);
            } else {
                // For pickup the time is orderTime as read from the intent, which is null when the
                // preset gave no Calendar.
                orderManager.setPickupTime(orderTime);
            }
            openMenuGroupListActivity(store);
        }

        @Override
        public void onOrderCreationError(IncentivioException incentivioException) {
            stopProgressDialog();
            Log.d(TAG, "Order creation failed: " + incentivioException.getErrorMessage());
            // A preparation error and the preset mismatch both show the server's description. The
            // flag is true only for the mismatch: a preparation error resets it to false, and a
            // generic error leaves it unchanged.
            if (CommonUtils.isOrderPreparationError(incentivioException)
                    || "PRESETORDER_CONFIG_MISMATCH".equals(incentivioException.getErrorMessage())) {
                isEasyOrderConfigMismatchError = "PRESETORDER_CONFIG_MISMATCH".equals(incentivioException.getErrorMessage());
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription(OfficeOrderingActivity.this));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_ordering);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // "fulfillmentTime_key" arrives here as a Calendar and may be absent, so orderTime can be
        // null from here on.
        presetOrderConfig = getIntent().getParcelableExtra("easy_order_key");
        store = getIntent().getParcelableExtra("store_key");
        orderTime = (Calendar) getIntent().getSerializableExtra("fulfillmentTime_key");
        // Without a preset or a store there is nothing to show, so the screen closes before any
        // view or service is set up.
        if (presetOrderConfig == null || store == null) {
            finish();
            return;
        }
        // Only the two known type strings are mapped. Any other value leaves orderType as it was,
        // and the type label then shows the "any" text.
        if (OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString().equals(presetOrderConfig.getOrderType())) {
            orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
        } else if (OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString().equals(presetOrderConfig.getOrderType())) {
            orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
        }
        if (presetOrderConfig.getDeliveryInfo() != null) {
            address = presetOrderConfig.getDeliveryInfo().getDeliveryAddress();
        }

        setText(R.id.office_store_name, store.getTitle());
        setText(R.id.office_order_type, getString(orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                ? R.string.office_order_type_delivery : orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                ? R.string.office_order_type_pickup : R.string.office_order_type_any));
        // The time label prefers a concrete time, then the ASAP mode text, and falls back to the
        // "to choose" text, e.g. no Calendar and a user-select mode gives "to choose".
        String timeText;
        if (orderTime != null) {
            timeText = getItemDisplayTitle(orderTime, this);
        } else if (EasyCodeActivity.TimeSelection.ASAP.getValue().equals(presetOrderConfig.getTimeSelectionMode())) {
            timeText = getString(R.string.time_picker_item_as_soon_as_possible_text);
        } else {
            timeText = getString(R.string.office_order_time_to_choose);
        }
        setText(R.id.office_order_time, timeText);
        TextView addressTextView = setText(R.id.office_delivery_address,
                OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
        // The address line is shown only when the preset's delivery info carried an address.
        addressTextView.setVisibility(address != null ? View.VISIBLE : View.GONE);

        Button confirmButton = (Button) findViewById(R.id.office_confirm_button);
        CommonUtils.setTextViewStyle(this, confirmButton, TextViewUtils.TextViewTypes.BUTTON);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        // The service is bound only after the early finish above, so a screen lacking its preset
        // or store binds nothing.
        bindCreateOrderService(orderCreationListener);
    }

    /**
     * Sets and styles a label and returns it, so the caller can change its visibility.
     */
    private TextView setText(int viewId, String text) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        CommonUtils.setTextViewStyle(this, textView, TextViewUtils.TextViewTypes.LABELS);
        return textView;
    }

    /**
     * Creates the order when the preset fixes everything, else opens the order tabs for the
     * easy order.
     */
    private void confirm() {
        // The order is created directly only when the type is known, the preset's time mode is not
        // USER_SELECT and checkValidDeliveryAddress returns false. Any other case goes to the
        // tabs.
        if (orderType != null && !EasyCodeActivity.TimeSelection.USER_SELECT.getValue().equals(presetOrderConfig.getTimeSelectionMode())
                && !checkValidDeliveryAddress(presetOrderConfig)) {
            createAnOrder(orderType, address, orderTime);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
        Bundle extras = new Bundle();
        // OrdersTabActivity reads "location.store", "is_easy_order" and "easy_order_key" itself
        // and copies all these extras into its tabs' arguments.
        extras.putParcelable("location.store", store);
        extras.putBoolean("intent_extra_store_has_order_capability", true);
        extras.putBoolean("is_easy_order", true);
        extras.putParcelable("easy_order_key", presetOrderConfig);
        // The tabs show the preset's own time text ("HH:mm:ss").
        if (presetOrderConfig.getRequestedFulfillTime() != null) {
            extras.putString("fulfillmentTime_key", presetOrderConfig.getRequestedFulfillTime());
        }
        // The full address and apt/suite are cleared in OrderManager before the tabs open.
        OrderManager.getOrderManagerInstance().setFullAddress(null);
        OrderManager.getOrderManagerInstance().setAptSuite(null);
        intent.putExtras(extras);
        startActivity(intent);
        // This screen finishes, so going back from the tabs skips past it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Formats a preset time of day ("HH:mm:ss") for display, e.g. "12:30 PM"; text that is not
     * such a time is returned as it is.
     */
    public static String getFormattedTime(String time, Context context) {
        try {
            // Parses the 24-hour text, then prints it in 12-hour form, e.g. "00:15:00" gives
            // "12:15 AM". Text missing the seconds, such as "13:45", fails to parse and comes back
            // unchanged, and a null time is caught and returned as null.
            return new SimpleDateFormat("h:mm a", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /**
     * The day and time of an order as the order screens show it, e.g. "Today 12:30 PM".
     */
    public static String getItemDisplayTitle(Calendar calendar, Context context) {
        // Delegates to TimePickerFragment so that this screen labels times the same way the order
        // time picker does.
        return TimePickerFragment.getItemDisplayTitle(calendar, context);
    }
}
