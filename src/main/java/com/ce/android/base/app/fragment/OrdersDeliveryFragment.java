/*
 * Collects a delivery address and a delivery time for an order, then hands both to the host
 * listener. An address can come from three sources: a Places autocomplete pick, which is geocoded
 * on a background task; a saved address chosen in the spinner; or an easy-order preset passed in
 * the arguments. Each source stores coordinates and the address in the OrderManager singleton and
 * then asks the server whether delivery is available. onCheckAvailabilityReceived caches that
 * answer and may preselect a time. The flags addressIsEmpty, addressHasStreetNumber,
 * isInDeliveryDistance and addressIsReceived are written by isAddressValid and the address
 * callbacks; the time-field and Continue handlers read them to choose an error message. Continue
 * validates the address, suite and time, can save the address through a bound AddressesService
 * first, and waits for the catalog before calling the listener.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is the Delivery Fragment Class which is launched to get details for the Order when the user selects Delivery option
 *
 */
public class OrdersDeliveryFragment extends OrdersBaseFragment implements
        TimePickerFragment.TimePickerFragmentListener, AddressesListener,
        AddressActionsListener {

    /**
     * Log tag shared by the fragment and its nested classes; DeliveryTextWatcher declares its own.
     */
    private static final String TAG = "OrdersDeliveryFragment";

    /* Order Details View Declarations */
    private TextView addressAutoCompleteTextView;
    /**
     * Tapping this field opens the time picker, unless onCheckAvailabilityReceived has removed its
     * click listener to lock a single choice. Its text is what isTimeValid checks when Continue is
     * tapped.
     */
    private EditText deliveryTimeEditText;

    /* Listeners */
    private OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener = null;

    /* Textwatcher Declaration */
    private DeliveryTextWatcher textWatcher;

    /* Flags */
    private boolean isInDeliveryDistance = true;
    /**
     * These flags are set as a side effect of isAddressValid, selectAddress and the geocoding
     * callback. The click handlers test them in a fixed order (empty, out of range, no street
     * number, not received) to pick one error text.
     */
    private boolean addressIsEmpty = false;
    private boolean addressHasStreetNumber = true;
    /**
     * When true, the next successful availability response opens the time picker directly and
     * skips automatic preselection. Set from the "intent_extra_order_prep_error" argument or by
     * orderTimeErrorPopupClick.
     */
    private boolean isOrderPreparationErrorFlow;
    /**
     * True once a usable address object is held: geocoded, picked from the saved list, taken from
     * a preset or restored from OrderManager. isAddressValid returns true only while it is set.
     */
    private boolean addressIsReceived = false;

    /* Other Global Variables */
    private Address address = null;
    /**
     * Coordinates of the last autocomplete pick or saved address. The geocoding listener copies
     * them into OrderManager.
     */
    private LatLng latLng = null;

    /**
     * Read from the arguments only when the brand defaults to pickup. When true, the browse-menu
     * button and its "or" divider are hidden.
     */
    private boolean isChangePickupTimeFlow = false;
    private EditText aptOrSuiteEditText;
    /**
     * Taken from the "is_easy_order" argument. It changes how times are shown and which listener
     * callback continueOrdering invokes.
     */
    private boolean isEasyOrder = false;

    /**
     * Easy Order Specific variables
     */
    PresetOrderConfig presetOrderConfig;
    /**
     * The time that continueOrdering submits. It is set by onTimeSelected, by automatic
     * preselection, or directly from a fixed-time preset in onCreateView. It must be non-null
     * before Continue succeeds.
     */
    TimePickerAdaptor.TimePickerItem selectedTimePickerItem;

    /* Constants */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Set when Continue is accepted before the catalog has loaded. setCatalogLoaded clears it and
     * runs continueOrdering again, so the tap is replayed once.
     */
    private boolean isContinueButtonTapped = false;

    /**
     * This listener is used to retrieve Saved Addresses from the server
     */
    private ServiceConnection getAddressesServiceConnection = new ServiceConnection() {

        // Binding is asynchronous. getAddressesList binds when it has no service, and this
        // callback stores the service, registers the fragment as listener and calls
        // getAddressesList again. The second call finds the service and sends the request.
        public void onServiceConnected(ComponentName className, IBinder service) {

            addressesService = (AddressesService) ((LocalBinder) service).getService();
            if (addressesService != null) {
                addressesService.setAddressesListener(OrdersDeliveryFragment.this);
                getAddressesList();
            }
        }

        // Dropping the reference makes the next getAddressesList bind again instead of calling a
        // dead service.
        public void onServiceDisconnected(ComponentName className) {
            addressesService = null;
        }
    };

    /**
     * This is the listener used for Add, Delete or Edit Address
     */
    private ServiceConnection actionsServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // Same bind-then-retry pattern as above, but for the add-address action. The retried
            // addNewAddress finds the service set and submits the address.
            addressesActionService = (AddressesService) ((LocalBinder) service).getService();

            if (addressesActionService != null) {
                addressesActionService.setAddressActionsListener(OrdersDeliveryFragment.this);

                addNewAddress();
            }
        }

        // With the reference cleared, a later addNewAddress rebinds before saving.
        public void onServiceDisconnected(ComponentName className) {
            addressesActionService = null;
        }
    };

    /**
     * This listener receives the geocoded address and then checks the delivery availability
     */
    private RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {

            Log.v(TAG, "Address Received:" + address);

            addressIsReceived = true;
            OrdersDeliveryFragment.this.address = address;

            OrderManager.getOrderManagerInstance().setDeliveryLatLng(
                    latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);

            // Check Delivery Availability
            checkDeliveryAvailability();
        }
    };

    /**
     * This method is used to call the checkDeliveryAvailability API
     */
    private void checkDeliveryAvailability() {
        // Precondition: OrderManager must already hold delivery coordinates. Every caller sets
        // them first: the geocoding listener, selectAddress, the preset branch and the restore
        // path in onCreateView.
        LatLng deliveryLatLng = OrderManager.getOrderManagerInstance().getDeliveryLatLng();
        Location deliveryLocation = new Location("");
        deliveryLocation.setLatitude(deliveryLatLng.latitude);
        deliveryLocation.setLongitude(deliveryLatLng.longitude);

        // The preset id is sent only for an easy order whose preset is known; otherwise an empty
        // string is sent.
        String easyOrderConfigID = "";
        if (OrderManager.getOrderManagerInstance().isEasyOrder()
                && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null) {
            easyOrderConfigID = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
        }

        // An existing order id is forwarded so the check can relate to that order; otherwise null
        // is sent.
        String orderID = null;
        if (OrderManager.getOrderManagerInstance().hasOrderID()) {
            orderID = OrderManager.getOrderManagerInstance().getOrderID();
        }

        // The check goes to the base class with the stored address. onCheckAvailabilityReceived
        // below is the override that handles the response.
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), easyOrderConfigID, orderID);
    }

    /**
     * Cached only when the address is deliverable; null before the first such answer. The
     * time-field click handler and showTimePickerDialog both read it, so the picker cannot open
     * without it.
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;


    /**
     * This is the Callback function after Order Availability API is completed
     *
     * @param orderAvailabilityResponse
     */
    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {

        // Either condition failing rejects the address. The distance flag is lowered so later
        // validation shows the out-of-range message, and the delivery data held in OrderManager is
        // cleared.
        if (!orderAvailabilityResponse.isDeliveryAvailable() || !orderAvailabilityResponse.isWithinDeliveryDistance()) {
            Log.v(TAG, "Not in the delivery Distance.");

            isInDeliveryDistance = false;
            OrderManager.getOrderManagerInstance().clearDeliveryData();

            // If delivery is not offered at all, the dialog's button returns to MainActivity with
            // CLEAR_TOP and finishes this activity. If the address is only out of range, a plain
            // error is shown and the user can enter another address.
            if (!orderAvailabilityResponse.isDeliveryAvailable()) {

                String errorMessage = getResources().getString(
                        R.string.delivery_not_avalable_for_loc);

                CommonUtils.displayAlertDialog(
                        getFragmentManager(),
                        new CustomAlertDialog.CustomAlertDialogListener() {
                            @Override
                            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
                                Intent intent = new Intent(getActivity(),
                                        MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        },
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessage);
            } else {
                /*
                 * Show Error message
                 */
                String errorMessage = getResources().getString(
                        R.string.orders_delivery_not_in_delivery_distance_error_message);

                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        errorMessage);
            }
        } else {
            Log.v(TAG, "In the delivery Distance.");
            isInDeliveryDistance = true;

            this.orderAvailabilityResponse = orderAvailabilityResponse;

            // After an order-preparation error the user must pick a new time, so the picker opens
            // at once and none of the preselection branches below run.
            if (isOrderPreparationErrorFlow) {
                showTimePickerDialog();
            } else {
                // First matching branch wins, and if none matches the field stays empty. Here ASAP
                // is possible and the store shows no time slots, so ASAP becomes the only choice.
                // Removing the click listener locks the field until the view is created again.
                if (orderAvailabilityResponse.isDeliveryAsapAvailable() && !getStore().isShowDeliveryTimeSlots()) {
                    TimePickerAdaptor.TimePickerItem select = new TimePickerAdaptor.TimePickerItem();
                    select.itemDate = null;
                    select.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    select.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    onTimeSelected(select);
                    deliveryTimeEditText.setOnClickListener(null);
                } else if (orderAvailabilityResponse.isDeliveryAsapAvailable() && getTimeSlotCount(orderAvailabilityResponse.getDeliveryAvailableTimes()) > 1
                        && getStore().isDeliveryAsapSupported()) {
                    // ASAP is possible, there is more than one slot, and the store supports ASAP.
                    // ASAP is preselected but the field stays tappable. For example, slots {day1:
                    // 3 times, day2: 2 times} count as 5, which is more than 1, so this branch
                    // applies.
                    TimePickerAdaptor.TimePickerItem select = new TimePickerAdaptor.TimePickerItem();
                    select.itemDate = null;
                    select.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    select.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    onTimeSelected(select);
                    if (!isEasyOrder) {
                        // The pencil icon marks the preselected time as changeable; easy orders
                        // get no icon in this branch.
                        deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
                    }
                } else if ((!orderAvailabilityResponse.isDeliveryAsapAvailable() && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(orderAvailabilityResponse.getDeliveryAvailableTimes()) == 1)) {
                    TimePickerAdaptor.TimePickerItem firstAvailableTimeSlot = getFirstAvailableTimeSlot(orderAvailabilityResponse.getDeliveryAvailableTimes());
                    onTimeSelected(firstAvailableTimeSlot);
                    deliveryTimeEditText.setOnClickListener(null);
                } else if (isEasyOrder && getStore().isShowDeliveryTimeSlots()
                        && getTimeSlotCount(orderAvailabilityResponse.getDeliveryAvailableTimes()) > 1) {
                    // An easy order with slots shown and several of them gets the first slot in
                    // map order as the default, with the pencil showing it can be changed.
                    TimePickerAdaptor.TimePickerItem firstAvailableTimeSlot = getFirstAvailableTimeSlot(orderAvailabilityResponse.getDeliveryAvailableTimes());
                    onTimeSelected(firstAvailableTimeSlot);
                    deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
                }
            }
        }
    }

    /**
     * This holds the instance of the saved address list
     */
    private List<Address> addressesList;
    /**
     * This holds the Addresses service instance
     */
    private AddressesService addressesService;
    /**
     * This holds the AddressesAction service instance
     */
    private AddressesService addressesActionService;
    /**
     * This is the Spinner UI reference
     */
    private Spinner addressesSpinner;
    /**
     * When checked at Continue, the address is saved through the actions service before ordering
     * proceeds.
     */
    private CheckBox chkboxSaveDeliveryAddress;

    /**
     * Order matters in this method. Arguments are read and any preset is applied before the text
     * watcher is attached at the end. While textWatcher is still null, isAddressValid judges only
     * the field text and flags, and setting the preset text cannot mark the field as edited.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        String brandName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
        // The "CARD" app theme uses its own layout; all other themes share the default one. Both
        // must contain every view id looked up below.
        if (brandName.equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.order_delivery_layout_card, container,
                    false);
        }else{
            view = inflater.inflate(R.layout.order_delivery_layout, container,
                    false);
        }

        LinearLayout rootLayout = (LinearLayout) view
                .findViewById(R.id.order_delivery_main_layout);


        // The change-pickup-time argument is honoured only for brands whose default mode is
        // pickup.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
            if (getArguments() != null
                    && getArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
            }
        }


        addressAutoCompleteTextView = (TextView) view
                .findViewById(R.id.order_delivery_address_auto_complete_text_view);
        // Tapping the address field opens the full-screen Places search instead of a keyboard. If
        // the Places SDK was never initialised, an error dialog is shown instead.
        addressAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Places.isInitialized()) {
                    startAutocompleteActivity();
                } else {
                    CommonUtils.displayAlertDialog(OrdersDeliveryFragment.this.getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getString(R.string.error_message_places_api_key_empty));
                }
            }
        });
        aptOrSuiteEditText = (EditText) view
                .findViewById(R.id.order_delivery_apt_or_suite_edit_text);
        deliveryTimeEditText = (EditText) view
                .findViewById(R.id.order_delivery_time_edit_text);


        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
            presetOrderConfig = getArguments().getParcelable("easy_order_key");

            // The preset counts as a delivery preset when its order type is missing or equals the
            // delivery type, and it must carry an address. The address is then shown read-only,
            // the entry widgets are hidden, and OrderManager is filled directly, so no geocoding
            // takes place.
            if (isEasyOrder && presetOrderConfig != null && (presetOrderConfig.getOrderType() == null
                    || presetOrderConfig.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString()))
                    && presetOrderConfig.getDeliveryInfo() != null
                    && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
                addressAutoCompleteTextView.setText(getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                addressAutoCompleteTextView.setEnabled(false);
                addressAutoCompleteTextView.setVisibility(View.GONE);
                aptOrSuiteEditText.setVisibility(View.GONE);
                view.findViewById(R.id.address_caption_layout).setVisibility(View.GONE);
                view.findViewById(R.id.indexTwoTextView).setVisibility(View.GONE);
                /**  Address Suite **/
                if (presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() != null && !TextUtils.isEmpty(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())) {
                    aptOrSuiteEditText.setText(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    aptOrSuiteEditText.setEnabled(false);
                }
                // Marking the address received lets isAddressValid accept the preset text, as long
                // as its first comma-separated part contains a digit.
                addressIsReceived = true;

                OrderManager.getOrderManagerInstance().setDeliveryLatLng(
                        new LatLng(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLat(),
                                presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLon()));
                OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig.getDeliveryInfo().getDeliveryAddress());

                // Date and time are both fixed, so the preset's date and time of day are joined
                // (EasyCodeActivity.getFormattedTime) and locked. A parse failure leaves itemDate null.
                if (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                        && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                        && presetOrderConfig.getRequestedFulfillTime() != null) {
                    deliveryTimeEditText.setEnabled(false);
                    selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                    selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(presetOrderConfig);
                    // The time is displayed only if the preset's date and time could be combined
                    // into a Calendar and the preset address passes validation. The item is stored
                    // either way.
                    if (selectedTimePickerItem.itemDate != null && isAddressValid()) {
                        deliveryTimeEditText.setText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem.itemDate, getActivity()));
                    }
                } else {
                    // Without a fully fixed time, the server check decides whether a time can be
                    // preselected.
                    checkDeliveryAvailability();
                }
            } else if (isEasyOrder && presetOrderConfig != null &&
                    (((presetOrderConfig.getDateSelectionMode().equals("FIXED")
                            || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                            && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                            && presetOrderConfig.getRequestedFulfillTime() != null)
                            || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))
                    ) {

                // An easy-order preset that has no delivery address but has a fixed time, or ASAP
                // mode. The field shows the formatted requested time, or the raw time-selection
                // mode text when no time is set. The item date comes from the preset held by
                // OrderManager, not the one in the arguments.
                String timeText = presetOrderConfig.getRequestedFulfillTime() != null ?
                        OfficeOrderingActivity.getFormattedTime(presetOrderConfig.getRequestedFulfillTime(), getActivity()) : presetOrderConfig.getTimeSelectionMode();
                deliveryTimeEditText.setText(timeText);
                deliveryTimeEditText.setEnabled(false);
                selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
            }

        }
        // This argument marks that the screen was opened after an order-preparation error; see
        // onCheckAvailabilityReceived.
        if (getArguments() != null
                && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = getArguments().getBoolean(
                    "intent_extra_order_prep_error",
                    false);
        }

        CommonUtils.setupSurface(rootLayout, getActivity());

        /* Set the Text Views */
        TextView timeTextView = (TextView) view
                .findViewById(R.id.order_delivery_time_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                timeTextView, TextViewUtils.TextViewTypes.LABELS);

        // The min/max order notice is filled only when the store defines delivery order limits;
        // otherwise the view keeps its layout text.
        if (getStore().getDeliveryOrderValueLimits() != null) {
            TextView orderLimitsTextView = (TextView) view
                    .findViewById(R.id.order_delivery_limit_text_view);
            CommonUtils.setTextViewStyle(getActivity()
                            .getApplicationContext(), orderLimitsTextView,
                    TextViewUtils.TextViewTypes.LABELS);

            orderLimitsTextView.setText(CommonUtils
                    .getOrderMinMaxDisplayInfoMessage(getStore()
                                    .getDeliveryOrderValueLimits().getDisplayMessage(),
                            IncentivioAplication.getIncentivioAplicationInstance()
                                    .getLanguageCode(), true));

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                    .isAppSupportsBoldText()) {
                orderLimitsTextView.setTypeface(timeTextView.getTypeface(),
                        Typeface.BOLD);
            }
        }

        addressesSpinner = (Spinner) view.findViewById(R.id.my_addresses_spinner);

        LinearLayout saveDeliveryAddressLayout = (LinearLayout) view.findViewById(R.id.save_delivery_address_layout);
        chkboxSaveDeliveryAddress = (CheckBox) view.findViewById(R.id.save_delivery_address_checkbox);
        TextView saveAddressText = (TextView) view.findViewById(R.id.save_delivery_address);
        // Saved addresses are offered only to signed-in users of brands that allow them, and only
        // with the address entry (an easy-order preset's address hides it).
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled()
                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null
                && addressAutoCompleteTextView.getVisibility() == View.VISIBLE) {
            // The checkbox is styled only if the layout provides it.
            if (chkboxSaveDeliveryAddress != null) {
                CommonUtils.setTextViewStyle(getActivity()
                                .getApplicationContext(), chkboxSaveDeliveryAddress,
                        TextViewUtils.TextViewTypes.LABELS);
            }

            // The label beside the checkbox toggles it, so the whole row acts as one tappable
            // control.
            saveAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!chkboxSaveDeliveryAddress.isChecked())
                        chkboxSaveDeliveryAddress.setChecked(true);
                    else
                        chkboxSaveDeliveryAddress.setChecked(false);
                }
            });


            CommonUtils.setTextViewStyle(getActivity()
                            .getApplicationContext(), saveAddressText,
                    TextViewUtils.TextViewTypes.LABELS);
            saveDeliveryAddressLayout.setVisibility(View.VISIBLE);
            // Opens the saved-address dialog on the spinner's current entry. When the spinner is
            // hidden, 0 (the placeholder) is passed, which opens it for a new address.
            View manageAddressView = view.findViewById(R.id.manage_saved_address);
            manageAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSavedAddressDialog(addressesSpinner.getVisibility() == View.VISIBLE
                            ? addressesSpinner.getSelectedItemPosition() : 0);
                }
            });
            manageAddressView.setVisibility(View.VISIBLE);
            // May only bind the service at this point; the list is requested once the connection
            // callback runs.
            getAddressesList();
        } else {
            // Guests, brands without saved addresses, and presets that hide the address field get
            // neither the spinner nor the save option.
            addressesSpinner.setVisibility(View.GONE);
            saveDeliveryAddressLayout.setVisibility(View.GONE);
        }

        TextView deliveryAddressTextView = (TextView) view
                .findViewById(R.id.delivery_address_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                deliveryAddressTextView, TextViewUtils.TextViewTypes.LABELS);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isAppSupportsBoldText()) {
            timeTextView
                    .setTypeface(timeTextView.getTypeface(), Typeface.BOLD);
            deliveryAddressTextView.setTypeface(
                    deliveryAddressTextView.getTypeface(), Typeface.BOLD);

            saveAddressText.setTypeface(
                    saveAddressText.getTypeface(), Typeface.BOLD);
        }

        TextView orTextView = (TextView) view
                .findViewById(R.id.order_delivery_or_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                orTextView, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                deliveryTimeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // The picker opens only when a deliverable response is cached, the address validates, and
        // either explicit times exist or the brand builds slots from a first-available time. A
        // required suite must also be filled. Because isAddressValid runs inside this condition,
        // the flags read in the else branch are already up to date.
        deliveryTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderAvailabilityResponse != null &&
                        isAddressValid() && (orderAvailabilityResponse.getDeliveryAvailableTimes() != null &&
                        orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0
                        || (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots()
                        && orderAvailabilityResponse.getFirstAvailableDeliveryTime() != null))) {
                    if (isSuiteAvailable()) {
                        showTimePickerDialog();
                    }
                } else {
                    // Address problems are reported in priority order. If the address is valid,
                    // the failure is that no times were returned, so the not-available message is
                    // shown.
                    if (!isAddressValid()) {
                        if (addressIsEmpty) {

                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            getResources()
                                                    .getString(
                                                            R.string.order_delivery_empty_address_error_text));
                        } else if (!isInDeliveryDistance) {

                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            getResources()
                                                    .getString(
                                                            R.string.orders_delivery_not_in_delivery_distance_error_message));

                        } else if (!addressHasStreetNumber) {

                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            getResources()
                                                    .getString(
                                                            R.string.order_delivery_empty_street_number_error_text));
                        } else if (!addressIsReceived) {
                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            getResources()
                                                    .getString(
                                                            R.string.order_delivery_wrong_address_error));
                        } else {
                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            getResources()
                                                    .getString(
                                                            R.string.order_delivery_empty_address_error_text));
                        }
                    } else {
                        CommonUtils.displayAlertDialog(
                                getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources()
                                        .getString(
                                                R.string.orders_delivery_not_available_error_message));
                    }
                }
            }
        });

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                addressAutoCompleteTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // Attached only after all text set during creation above, so that text is not counted as a
        // user edit.
        textWatcher = new DeliveryTextWatcher(addressAutoCompleteTextView);
        addressAutoCompleteTextView.addTextChangedListener(textWatcher);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                aptOrSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button continueButton = (Button) view
                .findViewById(R.id.order_delivery_continue_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                continueButton, TextViewUtils.TextViewTypes.BUTTON);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address is read from OrderManager, not the field, so only a geocoded, saved,
                // preset or restored address can pass. Hand-typed text alone is never enough.
                address = OrderManager.getOrderManagerInstance().getAddress();
                if (isAddressValid() && address != null) {
                    // The visible text is kept as the full address; the restore branch below
                    // refills the field from it.
                    OrderManager.getOrderManagerInstance().setFullAddress(addressAutoCompleteTextView.getText().toString());
                    if (!isSuiteAvailable()) {
                        return;
                    }
                    // An empty suite is stored as an empty string so a previous suite does not
                    // linger in OrderManager.
                    if (aptOrSuiteEditText.getText().length() > 0) {
                        address.setAptSuite(aptOrSuiteEditText.getText().toString());
                        OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText.getText().toString());
                    }else {
                        OrderManager.getOrderManagerInstance().setAptSuite("");
                    }
                    if (isTimeValid() && ordersFragmentListener != null) {
                        // Saving goes through addNewAddress. Its success and error callbacks both
                        // call continueOrdering, so ordering continues whether or not the save
                        // succeeds.
                        if (chkboxSaveDeliveryAddress.isChecked()) {
                            addNewAddress();
                        } else {
                            continueOrdering();
                        }
                    }
                } else {
                    // Same error ladder as the time field. Its flags were refreshed by the
                    // isAddressValid call in the condition above.
                    if (addressIsEmpty) {

                        CommonUtils
                                .displayAlertDialog(
                                        getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources()
                                                .getString(
                                                        R.string.order_delivery_empty_address_error_text));
                    } else if (!isInDeliveryDistance) {

                        CommonUtils
                                .displayAlertDialog(
                                        getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources()
                                                .getString(
                                                        R.string.orders_delivery_not_in_delivery_distance_error_message));

                    } else if (!addressHasStreetNumber) {

                        CommonUtils
                                .displayAlertDialog(
                                        getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources()
                                                .getString(
                                                        R.string.order_delivery_empty_street_number_error_text));
                    } else if (!addressIsReceived) {
                        CommonUtils
                                .displayAlertDialog(
                                        getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources()
                                                .getString(
                                                        R.string.order_delivery_wrong_address_error));
                    } else {
                        CommonUtils
                                .displayAlertDialog(
                                        getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources()
                                                .getString(
                                                        R.string.order_delivery_empty_address_error_text));
                    }
                }
            }
        });

        Button browseMenuButton = (Button) view
                .findViewById(R.id.order_delivery_browse_menu_button);

        // Brands that hide browsing lose both the button and the "or" divider; otherwise the
        // button hands control to the listener.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);

        } else {
            CommonUtils.setTextViewStyle(getActivity()
                            .getApplicationContext(), browseMenuButton,
                    TextViewUtils.TextViewTypes.BUTTON);

            browseMenuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }

                }
            });
        }
        // Checked after the brand setting, so the change-pickup-time flow hides browsing even when
        // the brand shows it.
        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        // Returning to this screen with delivery coordinates already in OrderManager restores the
        // earlier address and suite, and checks availability again. Easy orders are skipped
        // because the preset branch already filled the screen.
        if (OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null && !isEasyOrder){
            addressAutoCompleteTextView.setText(OrderManager.getOrderManagerInstance().getFullAddress());
            aptOrSuiteEditText.setText(OrderManager.getOrderManagerInstance().getAptSuite());
            checkDeliveryAvailability();
            // Marks the restored address as received so the refilled text can pass isAddressValid.
            addressIsReceived = true;

        }

        return view;
    }


    /**
     * Requires selectedTimePickerItem to be set. An item titled "ASAP", or one without a date,
     * uses the current time in place of its date.
     */
    private void continueOrdering() {
        // Proceeds only once the host's catalog has loaded. Otherwise the tap is remembered and a
        // progress dialog is shown until setCatalogLoaded replays it.
        if (((OrdersTabActivity) getActivity()).isCatalogLoadingDone()) {
            Calendar calendar = selectedTimePickerItem.itemDate;
            // ASAP, or a slot without a date, uses the current moment only to build the requested
            // time and day. The listener still receives the item's original date, which may be
            // null.
            if ("ASAP".equalsIgnoreCase(selectedTimePickerItem.itemTitle) || calendar == null) {
                calendar = Calendar.getInstance();
            }

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Hours and minutes are zero-padded into an HHmm string; for example, 9:05 gives
            // "0905" and 14:30 gives "1430".
            String hourStr = (hour < 10) ? "0" + hour : "" + hour;
            String minStr = (minute < 10) ? "0" + minute : "" + minute;
            String day = CommonUtils.getDayOfTheWeek(calendar.get(Calendar.DAY_OF_WEEK));
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(
                    hourStr + minStr);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(
                    day);

            // Easy orders and normal orders report through different listener callbacks, with the
            // same delivery type, address and date.
            if (isEasyOrder) {
                ordersFragmentListener.onEasyOrderContinue(
                        OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
            } else {
                ordersFragmentListener.onOrderMenuClicked(
                        OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
            }
        } else {
            isContinueButtonTapped = true;
            ((OrdersTabActivity) getActivity()).showProgressDialog();
        }
    }

    /**
     * Header rows built by the picker, cached through onTimePickerListItemCreated and handed back
     * so the picker can reuse them. orderTimeErrorPopupClick discards them so fresh times are
     * built.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;

    /**
     * This is the private method to launch the Date and Time Picker Dialog
     */
    private void showTimePickerDialog() {
        // Requires orderAvailabilityResponse to be non-null. Explicit server times are used when
        // present; otherwise the picker gets the first available time, off days, store hours, slot
        // interval and processing time to build its own slots. Targeting this fragment routes the
        // picker's callbacks back to onTimeSelected and the other listener methods here.
        FragmentManager fragmentManager = getFragmentManager();

        TimePickerFragment timePickerFragment = new TimePickerFragment();

        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        timePickerFragment.setEasyOrder(isEasyOrder);

        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isDeliveryAsapAvailable());
        timePickerFragment.setIsShowTimeSlots(getStore().isShowDeliveryTimeSlots());

        if (orderAvailabilityResponse.getDeliveryAvailableTimes() != null
                && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0) {
            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getDeliveryAvailableTimes());
        } else {
            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailableDeliveryTime());
            timePickerFragment.setOffDays(orderAvailabilityResponse.getDeliveryOffDays());
            timePickerFragment.setOrderHours(getStore().getDeliveryOrderHours());
            timePickerFragment.setAvailabilityInterval(getStore().getDeliveryAvailabilityInterval());
            timePickerFragment.setProcessTime(getStore().getDeliveryProcessingTime());
        }

        if (timePickerHeaderItems != null)
            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);

        if (selectedTimePickerItem != null) {
            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }
        timePickerFragment.setTargetFragment(this, 0);
        timePickerFragment.show(fragmentManager, "time_picker_fragment_tag");
    }

    /**
     * Counts every time slot across all days, treating a null map or null day as zero. For
     * example, {dayA: 3 times, dayB: null, dayC: 2 times} gives 5.
     */
    private int getTimeSlotCount(Map<String, String[]> availableTimesMap){
        if(availableTimesMap == null){
            return 0;
        }
        int itemCount = 0;
        Collection<String[]> timesList = availableTimesMap.values();
        for (String[] timeSlot: timesList) {
            if(timeSlot != null) {
                itemCount = itemCount + timeSlot.length;
            }
        }
        return itemCount;
    }


    /**
     * Takes the first entry in the map's iteration order and its first time, joins them as key +
     * "T" + time, and uses a throwaway TimePickerFragment to parse the result and build titles.
     * Returns null for a null or empty map, or when the first day has no times. Passing that null
     * to onTimeSelected clears the selection and does nothing else.
     */
    private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> availableTimesMap) {
        if (availableTimesMap != null && availableTimesMap.entrySet().iterator().hasNext()) {
            Map.Entry<String, String[]> timeSlotEntry = availableTimesMap.entrySet().iterator().next();
            if (timeSlotEntry.getValue() != null && timeSlotEntry.getValue().length > 0) {
                TimePickerAdaptor.TimePickerItem expItem = new TimePickerAdaptor.TimePickerItem();
                TimePickerFragment tpf = new TimePickerFragment();

                String dateTimeStr = timeSlotEntry.getKey() + "T" + timeSlotEntry.getValue()[0];
                Calendar date = tpf.getDate(dateTimeStr);
                expItem.itemDate = date;
                expItem.itemTitle = tpf.getItemTitle(date);
                expItem.displayTitle = TimePickerFragment.getItemDisplayTitle(date, getActivity());
                return expItem;
            }
        }
        return null;
    }

    @Override
    public void onTimeSelected(TimePickerAdaptor.TimePickerItem item) {
        // The item is stored before anything else, so a null item also clears the current
        // selection.
        this.selectedTimePickerItem = item;

        if (selectedTimePickerItem != null) {
            if (isEasyOrder) {
                // For easy orders the field is updated only when the preset lets the user choose
                // the date or the time. Fixed presets keep the text set in onCreateView.
                if (presetOrderConfig != null &&
                        (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
                                || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()))) {
                    if (isAddressValid()) {
                        deliveryTimeEditText.setText(item.displayTitle);
                    }
                    // Matches the literal "ASAP", ignoring case, against the display title. When
                    // it matches, the requested fulfil time in OrderManager is cleared.
                    if (item.displayTitle.equalsIgnoreCase("ASAP")) {
                        OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
                    }
                }
            } else {
                if (isAddressValid()) {
                    deliveryTimeEditText.setText(item.displayTitle);
                }
            }
            // A blank address also clears the stored delivery time, and clears the field for
            // eligible easy orders, before the base class broadcast is sent.
            clearTimeOnEmptyAddress();
            sendBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the picker with Back also triggers the base class broadcast, as a selection
        // does.
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> headerItems) {
        // Cached for the next showTimePickerDialog call.
        this.timePickerHeaderItems = headerItems;
    }

    /**
     * This setter method is used to set the listener
     *
     * @param fragmentListener
     */
    public void setOrdersFragmentListener(OrdersFragmentListener fragmentListener) {
        // Must be set before Continue or Browse can do anything; both handlers skip the call when
        // it is null.
        this.ordersFragmentListener = fragmentListener;
    }

    /**
     * This method is used to validate the Address auto complete field
     *
     * @return
     */
    private boolean isAddressValid() {
        // Both a query and a flag update. After the user has typed into the field by hand, the
        // result is false until a fresh autocomplete or saved-address pick resets the watcher.
        // Otherwise the text is checked in order: blank, no digit in the first comma part, out of
        // range, address not received. Each failure sets the flags the error dialogs read.
        if (textWatcher == null || !textWatcher.getEdited()) {
            if (addressAutoCompleteTextView.getText().toString().trim()
                    .isEmpty()) {
                addressIsEmpty = true;
                addressIsReceived = false;
                return false;
            } else {

                // Only the text before the first comma must contain a digit. "12 Main St,
                // Springfield" passes; "Main St, 12 Springfield" fails and reports a missing
                // street number.
                if (!addressAutoCompleteTextView.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                    addressHasStreetNumber = false;
                    addressIsEmpty = false;
                    return false;
                }

                // Out-of-range text keeps its distance flag, so the out-of-range message is shown
                // rather than the street-number one.
                if (!isInDeliveryDistance) {
                    addressIsEmpty = false;
                    return false;
                }

                if (!addressIsReceived) {

                    addressIsEmpty = false;
                    addressHasStreetNumber = true;
                    return false;
                }
                /* Latlng is received successfully and there is street number*/
                else {
                    addressHasStreetNumber = true;
                    addressIsEmpty = false;
                    return true;
                }

            }
        } else {

            // Hand-edited text clears the out-of-range state, since the edit may have moved the
            // address, but it is not valid until it is picked again.
            isInDeliveryDistance = true;
            return false;
        }
    }

    /**
     * Applies only to brands that require a suite. An exactly empty field shows an error and
     * blocks the caller, while text made only of spaces is accepted. Without the field, or without
     * the brand rule, the result is true.
     */
    private boolean isSuiteAvailable() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired()) {
            if (aptOrSuiteEditText != null) {
                if (aptOrSuiteEditText.getText().toString().equalsIgnoreCase("")) {
                    /*
                     * Show Error message
                     */
                    String errorMessage = getResources().getString(
                            R.string.order_delivery_suite_no_required_error);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            errorMessage);
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * This method is used to validate the delivery time field
     *
     * @return
     */
    private boolean isTimeValid() {
        // Surrounding blanks are ignored, so a field holding only spaces is rejected with an error
        // dialog.
        if (deliveryTimeEditText.getText().toString().trim()
                .isEmpty()) {
            CommonUtils
                    .displayAlertDialog(
                            getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources()
                                    .getString(
                                            R.string.order_delivery_empty_time_error_text));
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method is used to handle the Order Availability Error Flow
     */
    public void orderTimeErrorPopupClick() {
        // Clears the cached header rows, the shown time and the prep-error state, then asks for
        // availability again. The prep-error flag makes the response open the picker for a new
        // choice. The preset id and order id are derived as in checkDeliveryAvailability.
        timePickerHeaderItems = null;

        isOrderPreparationErrorFlow = true;

        deliveryTimeEditText.setText(null);

        String easyOrderConfigID = "";
        if (OrderManager.getOrderManagerInstance().isEasyOrder()
                && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null) {
            easyOrderConfigID = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
        }

        String orderID = null;
        if (OrderManager.getOrderManagerInstance().hasOrderID()) {
            orderID = OrderManager.getOrderManagerInstance().getOrderID();
        }
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), easyOrderConfigID, orderID);
    }

    @Override
    public void onResume() {
        /**
         * This method is used to clear the time slot info on empty Address
         */
        clearTimeOnEmptyAddress();
        super.onResume();
    }

    /**
     * Both connections are unbound even if only one, or neither, was ever bound. Unbinding an
     * unregistered connection throws IllegalArgumentException, which the catch blocks log and
     * ignore.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unbindService(
                    getAddressesServiceConnection);
        } catch (Exception x) {
            Log.v(TAG, "Exception Occurred:" + x.getMessage());
            x.printStackTrace();
        }

        try {
            getActivity().unbindService(
                    actionsServiceConnection);
        } catch (Exception x) {
            Log.v(TAG, "Exception Occurred:" + x.getMessage());
            x.printStackTrace();
        }
    }

    /**
     * This method is used to clear the time slot info on empty Address
     */
    public void clearTimeOnEmptyAddress() {
        // Blank or whitespace-only address text means no time can apply. The stored delivery time
        // is cleared, and for easy orders with no preset time and no ASAP mode the field is
        // emptied as well.
        if (addressAutoCompleteTextView.getText().toString().trim().isEmpty()) {
            OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            if (isEasyOrder && this.presetOrderConfig != null
                    && this.presetOrderConfig.getRequestedFulfillTime() == null
                    && !this.presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue())) {
                deliveryTimeEditText.setText(null);
            }
        }
    }

    /**
     * This method is a static utility method to get the Address in string format from the Address object.
     */
    public static String getFormattedDevilryAddress(DeliveryInfo deliveryInfo) {
        // Joins street1, street2, city, state and postal code with ", ", then removes any ", null"
        // left by missing parts. For example, street2 = null gives "12 Main St, Springfield, IL,
        // 62701". A null deliveryInfo or address gives an empty string.
        Address address = null;
        if (deliveryInfo != null)
            address = deliveryInfo.getDeliveryAddress();

        StringBuilder addressStringBuilder = new StringBuilder();
        if (address != null) {
            /** Format: address + city + state + postal **/
            addressStringBuilder.append(address.getStreet1()).append(", ");
            addressStringBuilder.append(address.getStreet2()).append(", ");
            addressStringBuilder.append(address.getCity()).append(", ");
            addressStringBuilder.append(address.getState()).append(", ");
            addressStringBuilder.append(address.getPostalCode());

        }
        return addressStringBuilder.toString().replace(", null", "");
    }


    /**
     * Marks the watched field as edited whenever one change alters its length by exactly one
     * character, which is how typing or deleting a key looks. The fragment resets the mark with
     * setEdited(false) after each programmatic setText. After every change it validates the
     * watched field, chosen by view id.
     */
    private class DeliveryTextWatcher implements TextWatcher {

        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private View view;
        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        /**
         * No action is needed before a change.
         */
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + s
                    + "::Count:" + count);

            // Net size of the change; for example, before=0 and count=1 gives 1 (edited), while
            // replacing 10 characters with 25 gives 15 (not edited).
            boolean isAdd = Math.abs(count - before) == 1 ? true : false;
            if (isAdd)
                isEdited = true;
        }

        public void afterTextChanged(Editable s) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:"
                    + s.toString() + "::Count:" + s.length());

            // Only the address field is watched in this class, so the time branch is not reached
            // here.
            int viewId = view.getId();
            if (viewId == R.id.order_delivery_address_auto_complete_text_view) {
                isAddressValid();
            } else if (viewId == R.id.order_delivery_time_edit_text) {
                isTimeValid();
            }
        }

        public void setEdited(boolean isEdited) {
            this.isEdited = isEdited;
        }

        /**
         * Read by isAddressValid; while true, the address is treated as invalid.
         */
        public boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * This is the AsyncTask Class to retrieve the Formatted Address from the latitude and longitude
     */
    private static class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {

        public interface RetrieveAddressFromLatLngListener {
            void onAddressReceived(Address address);
        }

        private RetrieveAddressFromLatLngListener listener = null;

        private LatLng latLng;
        private Activity activity;
        private String fullAddress;

        /**
         * This is the Constructor
         *
         * @param activity
         * @param latLng
         */
        public RetrieveAddressFromLatLng(Activity activity, LatLng latLng, String fullAddress,
                                         RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        /**
         * Progress dialog initiation
         */
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected Address doInBackground(Void... params) {
            // The typed place text is forward-geocoded first, with at most one result. Reverse
            // geocoding from the coordinates is the fallback when that finds nothing. If the first
            // attempt throws IOException, forward geocoding is retried once. When no geocoder is
            // present, the list stays null and the result is null.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<android.location.Address> addresses = null;

            /** Check if Geo Coder a present in this Device. **/
            if (Geocoder.isPresent()) {
                try {
                    addresses = geocoder.getFromLocationName(fullAddress, 1);
                    if (addresses == null || addresses.size() == 0) {
                        addresses = geocoder.getFromLocation(
                                latLng.latitude, latLng.longitude, 1);
                    }
                } catch (IOException x) {
                    Log.v(TAG, "[getFromLocation:Exception]Exception Occurred:" + x.getMessage());

                    try {
                        addresses = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException xx) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + xx.getMessage());
                        xx.printStackTrace();
                    }
                }
            }

            return decodeAddressFromGeoCoder(addresses);
        }

        @Override
        protected void onPostExecute(Address address) {
            // A null result shows an address error on the activity; a non-null one goes to the
            // listener, if one was given.
            super.onPostExecute(address);

            stopProgressDialog();

            if (address != null) {
                if (listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog(activity.getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.getString(R.string.order_delivery_address_error));
            }
        }

        /**
         * This method parses the first element in the Address List
         *
         * @param addresses
         * @return
         */
        private Address decodeAddressFromGeoCoder(List<android.location.Address> addresses) {

            Address deliveryAddress = null;

            if (addresses != null && !addresses.isEmpty()) {
                String addressLine1;
                String addressLine2 = addresses.get(0).getAddressLine(0);
                if (addressLine2.matches(".*\\d+.*")) {
                    String[] stringArr = addressLine2.split(" ");
                    String streetNo = stringArr[0];
                    addressLine2 = addressLine2.replace(streetNo, " ");
                    addressLine1 = streetNo;
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                    addressLine1 = fullAddress.split(",")[0];
                } else {
                    addressLine1 = addressLine2;
                    addressLine2 = null;
                }

                if (addresses.get(0).getFeatureName() != null) {
                    addressLine1 = addresses.get(0).getFeatureName();
                }

                if (addresses.get(0).getThoroughfare() != null) {
                    addressLine2 = addresses.get(0).getThoroughfare();
                }

                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();

                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:" + addressLine1
                        + "::AddressLine2:" + addressLine2
                        + "::City:" + city
                        + "::State:" + state
                        + "::Country:" + country
                        + "::PostalCode:" + postalCode);

                deliveryAddress = new Address();

                // Missing parts become empty strings, so the object never carries null text
                // fields. The coordinates come from the geocoder's result.
                deliveryAddress.setStreet1(addressLine1 == null ? "" : addressLine1);
                deliveryAddress.setStreet2(addressLine2 == null ? "" : addressLine2);
                deliveryAddress.setCity(city == null ? "" : city);
                deliveryAddress.setState(state == null ? "" : state);
                deliveryAddress.setCountry(country == null ? "" : country);
                deliveryAddress.setPostalCode(postalCode == null ? "" : postalCode);
                deliveryAddress.setLat(addresses.get(0).getLatitude());
                deliveryAddress.setLon(addresses.get(0).getLongitude());
            }

            return deliveryAddress;
        }

        protected void showProgressDialog() {
            // Creates and shows the dialog at most once per task; it is non-cancelable, so the
            // user waits for geocoding to finish.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_message));
                progressDialog.setCancelable(false);

                progressDialog.show();
            }
        }

        protected void stopProgressDialog() {
            // Dismisses only while the activity is still alive and the dialog is showing, then
            // drops the reference.
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    private void startAutocompleteActivity() {
        // Set the fields to specify which types of place data to return after the
        // user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .setInitialQuery(addressAutoCompleteTextView.getText().toString())
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(getActivity())
                .putExtra("primary_color", getResources().getColor(R.color.action_bar_background_color));

        // The result returns to onActivityResult under this request code.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only autocomplete results are handled here; every request code is still passed on to the
        // base class.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place details received: " + place.getName());

                Log.i(TAG, "Place details: " + place.getId() + ","
                        + place.getAddress() + "," + place.getPhoneNumber()
                        + "," + place.getWebsiteUri() + "," + place.getLatLng());
                // The picked coordinates are stored at once, and the address is then geocoded from
                // the place's text.
                latLng = place.getLatLng();
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);

                new RetrieveAddressFromLatLng(getActivity(), latLng, place.getAddress(),
                        retrieveAddressFromLatLngListener)
                        .execute();

                addressAutoCompleteTextView.setText(place.getAddress());
                // setText fires the watcher, so the edited mark is reset afterwards. The field
                // then counts as a fresh pick rather than hand typing.
                textWatcher.setEdited(false);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                com.google.android.gms.common.api.Status status = Autocomplete
                        .getStatusFromIntent(data);
                // The Places error status is only logged; the user sees a generic error.
                CommonUtils.displayAlertDialog(
                        getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);

                Log.e(TAG, "Error getting autocomplete prediction API call: "
                        + status.toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                Log.e(TAG, "user cancelled opertion");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This method is used to get the List of Saved Addresses
     */
    public void getAddressesList() {
        // Offline, a no-internet dialog is shown. Without a bound service, one is bound and the
        // connection callback calls this method again. Otherwise the list is requested and the
        // answer arrives in onAddressListServiceSuccess or onAddressListError.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                    showProgressDialog();
                } catch (IncentivioException x) {
                    Log.e(TAG, x.getErrorMessage());
                }
            } else {
                /**
                 * Bind the Addresses service
                 */
                getActivity().bindService(new Intent(getActivity(), AddressesService.class),
                        getAddressesServiceConnection, Activity.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onAddressListServiceSuccess(AddressListResponse addressListResponse) {
        stopProgressDialog();

        // Replaces the previous list; setUpAddressesList then adds the placeholder at index 0.
        addressesList = addressListResponse.getDeliveryAddressList();

        setUpAddressesList();
    }

    @Override
    public void onAddressListError(IncentivioException exception) {
        stopProgressDialog();
        if (exception != null
                && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }

    /**
     * Opens the saved-address dialog on the spinner's selected address, to edit or delete it, or
     * on a new address when the placeholder is selected. The list is reloaded after a change.
     */
    private void showSavedAddressDialog(int position) {
        // Spinner position 0 is the placeholder added by setUpAddressesList, so saved entries are
        // passed without it and the index is shifted by one. For example, position 3 opens the
        // dialog on the third saved address at index 2. Precondition: addressesList is loaded
        // whenever position is greater than 0.
        boolean isSavedAddress = position > 0;
        AddNewAddressFragment.getInstance(getActivity(),
                isSavedAddress ? new ArrayList<Address>(addressesList.subList(1, addressesList.size())) : null,
                isSavedAddress ? position - 1 : 0, isSavedAddress, isSavedAddress,
                new AddNewAddressFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        getAddressesList();
                    }
                }).show(getFragmentManager(), AddNewAddressFragment.TAG);
    }

    /**
     * This method is used to link the AddressList to the UI
     */
    private void setUpAddressesList() {

        // Inserts the placeholder at index 0 of the received list itself, so list index and
        // spinner position line up. Each entry's alias is its label. With no saved addresses, the
        // spinner is hidden.
        if (addressesList != null && !addressesList.isEmpty()) {
            Address myAddresses = new Address();
            myAddresses.setAddressAlias(getString(R.string.spinner_my_addresses));
            myAddresses.setAddressId(getString(R.string.spinner_my_addresses));
            addressesList.add(0, myAddresses);

            List<String> addressesNames = new ArrayList<String>();

            for (Address addAddress : addressesList) {
                addressesNames.add(addAddress.getAddressAlias());
            }
            // Sized from the label count, placeholder included.
            CommonUtils.limitSpinnerItems(addressesSpinner, addressesNames.size());
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spinner_item, addressesNames);
            spinnerArrayAdapter
                    .setDropDownViewResource(R.layout.spinner_dropdown_item);
            addressesSpinner.setAdapter(spinnerArrayAdapter);

            addressesSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {

                            selectAddress(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            addressesSpinner.setVisibility(View.VISIBLE);
        } else {
            addressesSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to populate the UI when an item from the Addresses list is selected
     *
     * @param position
     */
    void selectAddress(int position) {

        // Choosing the placeholder clears the address, suite and time, and removes the address and
        // coordinates from OrderManager. The flags are set after the text changes because setText
        // triggers the watcher's own validation.
        if (position == 0) {
            addressAutoCompleteTextView.setText("");
            aptOrSuiteEditText.setText("");
            deliveryTimeEditText.setText(null);
            addressIsReceived = false;
            address = null;

            OrderManager.getOrderManagerInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setAddress(null);
            chkboxSaveDeliveryAddress.setChecked(false);
            addressIsEmpty = true;
            addressHasStreetNumber = false;
            addressIsReceived = false;
            textWatcher.setEdited(false);
        } else {
            // Position is also an index into addressesList, because both include the placeholder
            // at 0.
            Address addAddress = addressesList.get(position);

            StringBuilder address1 = new StringBuilder();

            // The shown text is street1, street2, city and country, which differs from
            // getFormattedDevilryAddress, which uses state and postal code.
            address1.append(addAddress.getStreet1());
            address1.append(", ");
            address1.append(addAddress.getStreet2());
            address1.append(", ");
            address1.append(addAddress.getCity());
            address1.append(", ");
            address1.append(addAddress.getCountry());

            addressAutoCompleteTextView.setText(address1);
            aptOrSuiteEditText.setText(addAddress.getAptSuite());
            deliveryTimeEditText.setText(null);
            addressIsReceived = true;
            address = addAddress;

            // Saved entries carry their own coordinates, so no geocoding is needed; availability
            // is checked straight away.
            latLng = new LatLng(addAddress.getLat(), addAddress.getLon());

            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(addAddress);

            checkDeliveryAvailability();

            // An address that is already saved is not saved again, so the save option is cleared.
            chkboxSaveDeliveryAddress.setChecked(false);
            // Set after setText so they overwrite the flags computed by the watcher during the
            // text change.
            addressIsEmpty = false;
            addressHasStreetNumber = true;
            addressIsReceived = true;
            textWatcher.setEdited(false);
        }

    }

    /**
     * This is the method which takes the address object from the UI and set it as a Saved Address Object
     */
    private void addNewAddress() {
        // Precondition: address is non-null, which the Continue handler checks before calling.
        // Offline, the save is dropped and ordering does not continue. Without a bound service,
        // one is bound and the connection callback calls this method again. The result arrives in
        // onAddAddressSuccess or onAddAddressError.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesActionService != null) {
                try {

                    // The address id is cleared before the object is sent to addNewAddress.
                    address.setAddressId(null);
                    // The alias is "suite,street1,street2" when a suite is typed, otherwise
                    // "street1,street2"; for example, "4B,12,Main St".
                    if (!aptOrSuiteEditText.getText().toString().isEmpty())
                        address.setAddressAlias(aptOrSuiteEditText.getText().toString() + "," + address.getStreet1() + "," + address.getStreet2());
                    else
                        address.setAddressAlias(address.getStreet1() + "," + address.getStreet2());
                    address.setAptSuite(aptOrSuiteEditText.getText().toString());
                    // An empty city falls back to the state value.
                    if (address.getCity() == null || address.getCity().isEmpty()) {
                        address.setCity(address.getState());
                    }
                    addressesActionService.addNewAddress(address);
                    showProgressDialog();
                } catch (IncentivioException x) {
                    Log.e(TAG, x.getErrorMessage());
                }
            } else {
                /**
                 * Bind the Addresses service
                 */
                getActivity().bindService(new Intent(getActivity(), AddressesService.class),
                        actionsServiceConnection, Activity.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    public void setCatalogLoaded() {
        // Replays a Continue tap that arrived before the catalog loaded; it runs at most once per
        // tap because the flag is cleared first.
        if (isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }

    @Override
    public void onAddAddressSuccess() {
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());

        // After a successful save, ordering continues with the same address.
        continueOrdering();
    }

    @Override
    public void onAddAddressError(IncentivioException exception) {
        stopProgressDialog();

        if (exception != null
                && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);

        }
        // Ordering continues after the error dialog, so the order proceeds with an address that
        // was not saved.
        continueOrdering();
    }

    @Override
    public void onDeleteAddressError(IncentivioException exception) {

    }

    @Override
    public void onEditAddressError(IncentivioException exception) {

    }

    @Override
    public void onDeleteAddressSuccess() {

    }

    @Override
    public void onEditAddressSuccess() {

    }

}
