/*
 * Builds the pickup-time screen of the ordering flow and passes the chosen slot on to the host
 * through an OrdersFragmentListener. onCreateView reads flags from the fragment arguments. With a
 * fixed easy-order preset it fills in a locked time; otherwise it requests availability through
 * checkOrderAvailability. The answer arrives in onCheckAvailabilityReceived, which stores the
 * response, may preselect ASAP or the first slot, and for default-pickup brands may continue at
 * once. Tapping the time field opens a TimePickerFragment targeted at this fragment, whose
 * callbacks store the chosen item and the header list. Continue waits for the host's catalog,
 * deferring through isContinueButtonTapped until setCatalogLoaded.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OrdersPickupFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener {
	
	/**
	 * Log tag used for the verbose availability messages in onCheckAvailabilityReceived.
	 */
	private static final String TAG = OrdersPickupFragment.class.getSimpleName();
	/**
	 * Set only through setOrdersFragmentListener; every use is null-guarded, so without it the
	 * screen never moves on.
	 */
	private OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener = null;
    /**
     * Its text is the only thing the continue button checks, so any non-empty text counts as a
     * chosen time.
     */
    private EditText pickupTimeEditText= null;
    /**
     * Stays null until a response with pickup available arrives; the time-field click checks it
     * because showTimePickerDialog dereferences it without checks.
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Filled in onCreate; every later activity.get() call assumes the activity is still alive.
     */
    private WeakReference<Activity> activity;
    /**
     * Current slot; an ASAP item has a null itemDate, which continueOrdering replaces with the
     * current time.
     */
    private TimePickerItem selectedTimePickerItem = null;
    /**
     * Header list handed back by the picker and passed in again on the next opening;
     * orderTimeErrorPopupClick clears it so fresh times are built.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems  = null;
    /**
     * Only read from arguments for default-pickup brands; when true it stops the automatic
     * continue and hides the browse-menu option.
     */
    private boolean isChangePickupTimeFlow = false;
    /**
     * When true, the next availability response reopens the picker instead of preselecting a slot.
     */
    private boolean isOrderPreparationErrorFlow = false;
    private boolean isEasyOrder = false;
    /**
     * Raw fulfilment time from the arguments, formatted for display only in the fixed easy-order
     * branch.
     */
    private String easyOrderFullFillTime;
    /**
     * Records a continue tap made while the catalog was still loading; setCatalogLoaded consumes
     * it.
     */
    private boolean isContinueButtonTapped = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = new WeakReference<Activity>(getActivity());
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View rootView;
		// The brand theme name is compared to "CARD" ignoring case to pick the card-style layout;
		// any other theme gets the plain layout.
		String appTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
		if(appTheme.equalsIgnoreCase("CARD")){
			rootView = inflater
                    .inflate(R.layout.order_pickup_layout_card, container, false);
		}else{
			rootView = inflater
	                .inflate(R.layout.order_pickup_layout, container, false);
		}
        TextView textLabel = (TextView) rootView.findViewById(R.id.pickupTextLbl);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), textLabel, TextViewTypes.LABELS);
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText())
    		textLabel.setTypeface(textLabel.getTypeface(), Typeface.BOLD);
        
        // The order value limits label is filled and styled only when the store defines pickup
        // limits; otherwise it keeps its layout content.
        if(getStore().getPickupOrderValueLimits() != null) {
            TextView pickupOptionsLimitLabel = (TextView) rootView.findViewById(R.id.pickupOptionsLimitLbl);
            pickupOptionsLimitLabel.setText(CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), true));
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupOptionsLimitLabel, TextViewTypes.LABELS);
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText())
                pickupOptionsLimitLabel.setTypeface(textLabel.getTypeface(), Typeface.BOLD);
        }

        // containsKey guards keep the false default when the argument is missing or there are no
        // arguments.
        if(getArguments() !=null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
        }

        // read the change pickup time flag for clients with default pickup
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && getArguments() != null &&
                getArguments().containsKey("intent_extra_change_pickup_time"))
            isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);

        // The dine-in chooser offers two options; the first is selected initially and means a
        // take-away pickup.
        if(AppConfigs.showDineIn()) {
            LinearLayout ll_order_instructions = (LinearLayout) rootView.findViewById(R.id.order_instructions);
            //set the orders instruction spinner
            final Spinner spinnerOrderInstructions = (Spinner) rootView.findViewById(R.id.spinner_order_instructions);
            //set the label
            TextView textLabelPickUpOpt = (TextView) rootView.findViewById(R.id.pickupOptionsLbl);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(),
                    textLabelPickUpOpt, TextViewUtils.TextViewTypes.LABELS);
            final List<String> pickUpOptions = new ArrayList<String>();
            pickUpOptions.add(getString(R.string.order_pickup_order_instructions_go));
            pickUpOptions.add(getString(R.string.order_pickup_order_instructions_here));
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, pickUpOptions);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerOrderInstructions.setAdapter(adapter);
            spinnerOrderInstructions.setSelection(0);
            spinnerOrderInstructions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choice is decided by comparing the selected text with the take-away string:
                    // take-away clears the pickup option to null, anything else stores "DINE-IN".
                    if (pickUpOptions.get(position).equalsIgnoreCase(getString(R.string
                            .order_pickup_order_instructions_go))) {
                        OrderManager.getOrderManagerInstance().setPickUpOrderOption(null);
                    } else {
                        OrderManager.getOrderManagerInstance().setPickUpOrderOption("DINE-IN");
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The instructions container is made visible only in this branch, when dine-in is
            // enabled.
            ll_order_instructions.setVisibility(View.VISIBLE);
        }

        if(getArguments() !=null && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
        }

        if(getArguments() != null && getArguments().containsKey("fulfillmentTime_key")) {
            easyOrderFullFillTime = getArguments().getString("fulfillmentTime_key");

        }

        TextView orText = (TextView) rootView.findViewById(R.id.order_pickup_or_text_view);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orText, TextViewTypes.BUTTON);
                
        pickupTimeEditText = (EditText) rootView.findViewById(R.id.pickupTime);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), 
        		pickupTimeEditText, TextViewTypes.EDIT_TEXT);

        // Preset config parcel passed with the arguments; null when there are no arguments or no
        // parcel under the key.
        final PresetOrderConfig presetOrderConfig = getArguments() != null ? (PresetOrderConfig) getArguments().getParcelable("easy_order_key") : null;
        if(isEasyOrder && presetOrderConfig != null) {
            // The time is fixed when the date mode is FIXED or TODAY, the time mode is FIXED and a
            // requested fulfil time exists, or when the time mode is ASAP; then no availability
            // request is made.
            if(((presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY")) && presetOrderConfig.getTimeSelectionMode()
                    .equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && presetOrderConfig.getRequestedFulfillTime() != null)
                    ||  presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue())) {

                // Without a fulfilment-time argument the field shows the raw time selection mode
                // value; the field is disabled so the picker cannot be opened.
                pickupTimeEditText.setText(easyOrderFullFillTime != null ? OfficeOrderingActivity.getFormattedTime(easyOrderFullFillTime,getActivity()) : presetOrderConfig.getTimeSelectionMode());
                pickupTimeEditText.setEnabled(false);
                // set the preset time
                selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                // The slot date is computed from the config held by OrderManager, not from the
                // parcel read above.
                Calendar presetTime = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
                    selectedTimePickerItem.itemDate = presetTime;

            }else {
                // The preset id is sent only for easy orders with a config in OrderManager,
                // otherwise an empty string; the order id is sent only when OrderManager has one,
                // otherwise null.
                checkOrderAvailability(null, isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "", OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
            }
        }else {
            checkOrderAvailability(null, isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "", OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
        }
        pickupTimeEditText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Opens the picker when the server listed pickup times, or when the brand
				// generates slots itself and a first available time exists; e.g. an empty times
				// map on a brand that does not generate slots shows the not-available alert.
				if(orderAvailabilityResponse != null && ((orderAvailabilityResponse.getPickupAvailableTimes() != null && orderAvailabilityResponse.getPickupAvailableTimes().size() > 0) || (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots() && orderAvailabilityResponse.getFirstAvailablePickupTime() != null))){
					showTimePickerDialog();
				}else{
					//show error
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR,
		                	activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
				}
			}
			
		});
        
        Button continueBtn = (Button) rootView.findViewById(R.id.order_pickup_continue_button);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), continueBtn, TextViewTypes.BUTTON);
        continueBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!pickupTimeEditText.getText().toString().isEmpty()){
					// Assumes the host activity is an OrdersTabActivity; if its catalog is not
					// ready the tap is remembered and a progress dialog shown until
					// setCatalogLoaded.
					if (((OrdersTabActivity) getActivity()).isCatalogLoadingDone()) {
						continueOrdering();
					} else {
						isContinueButtonTapped = true;
						((OrdersTabActivity) getActivity()).showProgressDialog();
					}
				}else{
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR,
		                	activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
				}
			}	
		});
        
        Button browseMenuBtn = (Button) rootView.findViewById(R.id.order_pickup_browse_menu_button);
        
        // Hiding the browse button also hides the separator layout so no dangling "or" text
        // remains.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
        	browseMenuBtn.setVisibility(View.GONE);
        	rootView.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }
    	else {
    		CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), browseMenuBtn, TextViewTypes.BUTTON);
	        browseMenuBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if (ordersFragmentListener != null){
						ordersFragmentListener.onBrowseMenuClicked();
					}
				}
				
			});
    	}

        // check change pickup time parameter to hide browse menu option,for change pickup time flow 
        if(isChangePickupTimeFlow) {
            browseMenuBtn.setVisibility(View.GONE);
            rootView.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }
        
        return rootView;
    }

    /**
     * Writes the requested time and day, then hands the slot to the listener; nothing is written
     * or sent when no listener is set.
     */
    private void continueOrdering() {
        if (ordersFragmentListener != null){
            //reset the fulfillment address and delivery time
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            //set the requested date + time from the selected slot
            Calendar orderTime = selectedTimePickerItem != null ? selectedTimePickerItem.itemDate : null;
            // A missing slot or an item titled "ASAP" uses the current time; the check reads
            // itemTitle only when itemDate is non-null.
            if(orderTime == null || (selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP"))) orderTime = Calendar.getInstance();
            int hours = orderTime.get(Calendar.HOUR_OF_DAY);
            int mins = orderTime.get(Calendar.MINUTE);
            // Hours and minutes are zero-padded and joined, e.g. 9:05 becomes "0905"; the day
            // stored is whatever CommonUtils.getDayOfTheWeek returns for the Calendar weekday.
            String hoursStr = hours < 10 ? "0" + hours : hours + "";
            String minsStr = mins < 10 ? ("0" + mins) : (mins + "");
            String day = CommonUtils.getDayOfTheWeek(orderTime.get(Calendar.DAY_OF_WEEK));
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(hoursStr+minsStr);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(day);
            // The listener receives the item's own itemDate, which stays null for ASAP; with no
            // selected item the requested time and day are still written but neither listener
            // method is called.
            if(isEasyOrder && ordersFragmentListener != null && selectedTimePickerItem != null) {
                ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);

            }else if(!isEasyOrder && ordersFragmentListener != null && selectedTimePickerItem != null) {
                ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
            }
        }

    }
    
    /**
     * Must run only after orderAvailabilityResponse is set. Server-listed times take precedence;
     * otherwise the picker gets the store's hours, interval, processing time, first available time
     * and off days to build slots itself.
     */
    private void showTimePickerDialog(){
    	FragmentManager fragmentManager = activity.get().getFragmentManager();
    	TimePickerFragment fragment = new TimePickerFragment();
        fragment.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
        fragment.setIsAsapSupported(orderAvailabilityResponse.isPickupAsapAvailable());
        fragment.setEasyOrder(isEasyOrder);
        fragment.setIsShowTimeSlots(getStore().isShowPickupTimeSlots());
        if(orderAvailabilityResponse.getPickupAvailableTimes() != null && orderAvailabilityResponse.getPickupAvailableTimes().size() > 0){
        	fragment.setOrderAvailableTimes(orderAvailabilityResponse.getPickupAvailableTimes());
        }else{
        	fragment.setOrderHours(getStore().getPickupOrderHours());
        	fragment.setAvailabilityInterval(getStore().getPickupAvailabilityInterval());
        	fragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailablePickupTime());
        	fragment.setOffDays(orderAvailabilityResponse.getPickupOffDays());
            fragment.setProcessTime(getStore().getPickupProcessingTime());
        }

        // Passing the cached headers and the current selection lets the reopened picker show the
        // earlier list and highlight the chosen slot.
        if(timePickerHeaderItems != null) {
            fragment.setTimePickerHeaderItems(timePickerHeaderItems);
        }

        if(selectedTimePickerItem != null) {
            // set the selected time to fragment
            fragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }

        // The target fragment is how the picker reaches onTimeSelected, onBackPressed and
        // onTimePickerListItemCreated here.
        fragment.setTargetFragment(this, 0);
        fragment.show(fragmentManager, "time_picker_fragment_tag");
    }
    
    /**
     * Acts only when the field is empty: with no slot the not-available alert is shown and its OK
     * leaves the screen; with a slot the empty-time alert is shown and nothing happens on
     * dismissal.
     */
    private void isTimeValid(){ 
    	
    	if(pickupTimeEditText.getText().toString().trim().isEmpty()){
    		if(selectedTimePickerItem == null){
    			 CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
    		                	activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
    		}else{
    			 CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR,
    		                	activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
    		}
    		   
    	}
    }

	
	/**
	 * Returns true exactly when the brand's client ID is an empty string.
	 */
	public boolean getDetails(){ 
		if ((IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID().isEmpty()))
			return true;
		else 
            return false;
		
	}
	
	
	/**
	 * Shared by the not-available alerts: OK triggers the activity's back navigation; other button
	 * events are ignored.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener(){
		 
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent event,
				CustomAlertDialogType type) {
			
			switch (event){
					
			case OK:
				
				getActivity().onBackPressed();
		    	break;
			}
		}
	};
    
    @Override
    public void onTimeSelected(TimePickerItem selectedTimePickerItem){
    	this.selectedTimePickerItem = selectedTimePickerItem;
    	if(this.selectedTimePickerItem != null){
            // clear the requested fulfil time when ASAP is selected for an easy order
            if(isEasyOrder && this.selectedTimePickerItem.displayTitle.equalsIgnoreCase("ASAP")) {
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
            }

            // show the selected time
    		pickupTimeEditText.setText(this.selectedTimePickerItem.displayTitle);
            sendBroadcast();
    	}
    }
    
    @Override
    public void onBackPressed(){
    	// Closing the picker broadcasts just as a selection does.
    	sendBroadcast();
    }

	@Override
	public void onTimePickerListItemCreated(
			List<TimePickerHeaderItem> timePickerHeaderItems) {
		this.timePickerHeaderItems = timePickerHeaderItems;
	}
	
	public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener){
		this.ordersFragmentListener = ordersFragmentListener;
	}

	@Override
	protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {
		if(orderAvailabilityResponse != null && orderAvailabilityResponse.isPickupAvailable()){
			Log.v(TAG,"Pickup available");
			this.orderAvailabilityResponse = orderAvailabilityResponse;
			if(isOrderPreparationErrorFlow) {
                // in the preparation error flow, show the picker again with the current fulfil time
                showTimePickerDialog();
                // The picker opens first, and the field then shows the order's current fulfilment
                // time until a new slot is chosen.
                pickupTimeEditText.setText(OrderManager.getOrderManagerInstance().getOrderFulfillTime());

            } else if(this.orderAvailabilityResponse.isPickupAsapAvailable() && !getStore().isShowPickupTimeSlots()){
                TimePickerItem item = new TimePickerItem();
    			item.itemDate = null;
    			item.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
    			item.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
    			onTimeSelected(item);
    			// Removing the click listener locks the field, since ASAP is the only choice when
    			// slots are hidden.
    			pickupTimeEditText.setOnClickListener(null);

    		}else if(this.orderAvailabilityResponse.isPickupAsapAvailable() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) > 1 && getStore().isPickupAsapSupported()){
    			TimePickerItem item = new TimePickerItem();
    			item.itemDate = null;
    			item.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
    			item.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
    			onTimeSelected(item);
    			// ASAP is preselected but other slots exist, so the pencil icon marks the field as
    			// editable and its click listener is kept.
    			pickupTimeEditText.setCompoundDrawablesWithIntrinsicBounds ( 0, 0,R.drawable.pencil, 0);

    		}else if(!this.orderAvailabilityResponse.isPickupAsapAvailable() && getStore().isShowPickupTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) == 1 ){
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                // With exactly one slot and no ASAP, that slot is selected and the field locked;
                // e.g. one day listing one time gives a count of 1.
                pickupTimeEditText.setOnClickListener(null);

            }else if(isEasyOrder && getStore().isShowPickupTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) > 1){
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                pickupTimeEditText.setCompoundDrawablesWithIntrinsicBounds ( 0, 0,R.drawable.pencil, 0);
            }

            // if pickup is the default flow, select the first available slot and continue ordering
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() &&  !isChangePickupTimeFlow) {
                if(selectedTimePickerItem == null && orderAvailabilityResponse.getPickupAvailableTimes() != null && !orderAvailabilityResponse.getPickupAvailableTimes().isEmpty()) {
                    onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                    pickupTimeEditText.setOnClickListener(null);
                } else {
                    isTimeValid();
                }

                // Continues automatically only when a listener exists and a slot ended up
                // selected.
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    continueOrdering();
                }

            }

		}else{
			// Reached for a null response or when pickup is unavailable; the alert's OK leaves the
			// screen through customAlertDialogListener.
			Log.v(TAG,"Pickup not available");
			//show error
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
                	activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
		}
	}

    /**
     * Sums the times listed under every day, skipping null arrays; e.g. two times on one day, null
     * on another and one on a third give 3. A null map gives 0.
     */
    private int getTimeSlotCount(Map<String, String[]> orderTimes) {
        if(orderTimes == null) return 0;

        int count = 0;
        Collection<String[]> times =  orderTimes.values();
        for (String[] strings : times) {
            if (strings != null) {
                count = count + strings.length;
            }
        }
        return count;

    }

    /**
     * Takes only the first entry in the map's iteration order and its first time; if that entry
     * has a null or empty array it returns null even when later days list times.
     */
    private TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> orderTimes) {
        if(orderTimes == null || !orderTimes.entrySet().iterator().hasNext())
            return null;

        Map.Entry<String,String[]> mapData = orderTimes.entrySet().iterator().next();
        if(mapData.getValue() != null && mapData.getValue().length > 0) {
            TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            // The day key and the first time are joined with "T" into one string, which
            // TimePickerFragment.getDate parses; the same Calendar gives the item's title and
            // display title.
            Calendar calendar = timePickerFragment.getDate(mapData.getKey() + "T" + mapData.getValue()[0]);
            timePickerItem.itemDate = calendar;
            timePickerItem.itemTitle = timePickerFragment.getItemTitle(calendar);
            timePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, getActivity());
            return timePickerItem;
        }
        return null;
    }

    /**
     * Called after an order-time error popup: clears the cached headers and the field and sets the
     * preparation-error flag, so the new availability response reopens the picker.
     */
    public void orderTimeErrorPopupClick() {
        // reset time picker list on change pickup time
        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        pickupTimeEditText.setText(null);
        checkOrderAvailability(null, isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "", OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
    }

    /**
     * The flag is reset before continuing, so repeated catalog-loaded calls continue at most once
     * per continue tap.
     */
    public void setCatalogLoaded() {
        if(isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }
}
