/*
 * Runs the easy-order screen, where the user types a short code and is carried through to an
 * order. A button click trims the code and requests the preset order config, and the success
 * callback stores it on the shared OrderManager singleton and fetches the store by the config's
 * location id. The store callback then opens a confirmation screen, creates the order directly, or
 * opens the brand's orders tab. A successful creation fills OrderManager before the menu opens.
 * onCreate binds all three services with their listeners before any click can start this chain,
 * and every callback stops the progress dialog.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EasyCodeActivity extends BaseEasyOrderActivity implements EasyOrderListener {

	public static final String TAG = EasyCodeActivity.class.getSimpleName();

	private Button orderBtn;
	private EditText shortCodeEditText;

	/**
	 * Receives the outcome of createAnOrder, which is called from the store callback when the
	 * preset can be ordered without user input.
	 */
	private OrderCreationListener orderCreationListener = new OrderCreationListener() {

		@Override
		public void onOrderCreationSuccess(CreateOrderResponse createOrderResponse) {
			stopProgressDialog();

			Log.d(TAG, "Received Response: >>>>" + createOrderResponse);
			// A response without an order id is only logged, so the user stays on this screen with
			// no dialog.
			if (createOrderResponse != null && createOrderResponse.getOrderId() != null) {
				Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + createOrderResponse.getOrderId());

				// Copies the order id and the values the store callback saved in inherited fields
				// onto the OrderManager singleton, so the menu screen opened below finds the whole
				// order there.
				OrderManager.getOrderManagerInstance().setOrderID(createOrderResponse.getOrderId());
				OrderManager.getOrderManagerInstance().setOrderType(orderType);
				OrderManager.getOrderManagerInstance().setSelectedStore(store);
				OrderManager.getOrderManagerInstance().setAddress(address);
				OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
				OrderManager.getOrderManagerInstance().setEasyOrder(true);
				OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);

				// Apartment and formatted address are only overwritten when the preset carries a
				// delivery address; otherwise the values already held by OrderManager stay.
				if (presetOrderConfig .getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
					OrderManager.getOrderManagerInstance().setAptSuite(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
					OrderManager.getOrderManagerInstance().setFullAddress(OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
				}

				// The same parsed preset time is stored as the delivery time for delivery orders
				// and as the pickup time for any other type.
				if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
				} else {
					OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
				}

				OrderManager.getOrderManagerInstance().setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());

				openMenuGroupListActivity(store);

			} else {
				Log.v(TAG, "No Response received.");
			}
		}

		@Override
		public void onOrderCreationError(IncentivioException incentivioException) {
			// Errors fall into three cases: order-preparation errors show their description and
			// let the preset decide between restart and clearing; the PRESETORDER_CONFIG_MISMATCH
			// message raises the inherited mismatch flag before its dialog; anything else shows
			// the generic error dialog.
			stopProgressDialog();
			
			Log.d(TAG, "Error occurred while createing order: " + incentivioException.getErrorMessage());
			if (CommonUtils.isOrderPreparationError(incentivioException)) {
				CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));

			} else if (incentivioException.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")) {
				isEasyOrderConfigMismatchError = true;
				CommonUtils.displayAlertDialog(getFragmentManager(), easyOrderErrorAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(EasyCodeActivity.this));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}
	};

	/**
	 * Handles OK on the preparation-error dialog; other buttons and dialog types do nothing.
	 */
	private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			switch (customAlertDialogType) {
			case CUSTOM_ERROR:
				switch (buttonEvent) {
				case OK:
					Log.d(TAG, "Custom Alert Dialog dismissed.");
					// When the preset fixes both the date (TODAY or FIXED) and the time, the
					// activity relaunches itself with CLEAR_TOP and finishes. Otherwise only the
					// typed code is cleared so another can be entered.
					if(presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("TODAY") 
							|| presetOrderConfig.getDateSelectionMode().equals("FIXED")) 
							&& presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.FIXED.getValue())){
						Intent mainIntent = new Intent(EasyCodeActivity.this, EasyCodeActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						finish();
					} else if(shortCodeEditText != null){
						shortCodeEditText.getText().clear();
					}

					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Handles OK on the config-mismatch dialog by stopping the progress dialog.
	 */
	private CustomAlertDialog.CustomAlertDialogListener easyOrderErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			switch (customAlertDialogType) {
			case CUSTOM_ERROR:
				switch (buttonEvent) {
				case OK:
					Log.d(TAG, "Custom Alert Dialog dismissed.");

					boolean isMismatched = isEasyOrderConfigMismatchError;
					stopProgressDialog();
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the store for the preset's location and picks the next screen from the preset's
	 * flags.
	 */
	private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

		@Override
		public void onOrderLocationDetailSuccess(Store store) {
			stopProgressDialog();
			EasyCodeActivity.this.store = store;
			// A null preset or one asking for its confirmation page sends the store, preset and,
			// when a fulfil time is set, the parsed time Calendar to OfficeOrderingActivity.
			if (presetOrderConfig == null || presetOrderConfig.getDisplayPresetValueConfirmationPage()) {

				Intent orderViewIntent = new Intent(EasyCodeActivity.this, OfficeOrderingActivity.class);
				orderViewIntent.putExtra("easy_order_key", presetOrderConfig);
				if(presetOrderConfig.getRequestedFulfillTime() != null){
					// getFormattedTime can return null here when the preset values do not parse as
					// a full date and time.
					Calendar fulfillmentTimeCal = getFormattedTime(presetOrderConfig);
					orderViewIntent.putExtra("fulfillmentTime_key", fulfillmentTimeCal);
				}
				orderViewIntent.putExtra("store_key", store);
				startActivity(orderViewIntent);
				finish();

			} else {

				// The order is created at once only when an order type is set, the time mode is
				// not USER_SELECT and checkValidDeliveryAddress reports false. Every other case
				// goes to the orders tab.
				if(presetOrderConfig.getOrderType() != null && !presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.USER_SELECT.getValue()) && !checkValidDeliveryAddress(presetOrderConfig)){
					// The preset's order type string is matched against the enum names. A string
					// matching neither leaves orderType at its previous value.
					if(presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())){
						orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
					}else if(presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString())){
						orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
					}
					orderTime = getFormattedTime(presetOrderConfig);
					if(presetOrderConfig.getDeliveryInfo() != null) {
						address = presetOrderConfig.getDeliveryInfo().getDeliveryAddress();
					}
					// The order type, address and time saved above in inherited fields are read
					// again by orderCreationListener on success.
					createAnOrder(orderType, address, orderTime);

				} else {

					// The action string comes from the brand configuration, so the receiving
					// activity depends on the brand.
					Intent intent = new Intent();
					intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
							.getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

					Bundle bundleExtras = new Bundle();
					bundleExtras.putParcelable("location.store", store);
					bundleExtras.putBoolean("intent_extra_store_has_order_capability", true);
					bundleExtras.putBoolean("is_easy_order", true);
					bundleExtras.putParcelable("easy_order_key",presetOrderConfig);

					// Clears any address left from an earlier order before the orders tab opens in
					// easy-order mode.
					OrderManager.getOrderManagerInstance().setFullAddress(null);
					OrderManager.getOrderManagerInstance().setAptSuite(null);

					intent.putExtras(bundleExtras);
					startActivity(intent);
					finish();
				}
			}

		}

		@Override
		public void onOrderLocationDetailError(IncentivioException exception) {
			// Any failure to load the store shows only the generic error dialog.
			stopProgressDialog();

			Log.d(TAG, exception.getErrorMessage());
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

		}

	};
	
	/**
	 * Holds the time-selection mode strings. Code here compares the preset's time mode with
	 * getValue, not with the enum constant itself.
	 */
	public enum TimeSelection{
		
		FIXED("FIXED"),USER_SELECT("USER_SELECT"),ASAP("ASAP");
		
		private String value;
		
		private TimeSelection(String value){
			this.value = value;
		}
		
		public String getValue(){
			return value;
		}
		
	}
	
	/**
	 * Holds order restriction mode strings with the same value-string pattern as TimeSelection.
	 */
	public enum OrderRestricMode {RESTRICTED_ORDER("RESTRICTED_ORDER"),REGULAR_ORDER("REGULAR_ORDER");
		
	private String value;
	
	private OrderRestricMode(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_code);

		// Action bar styling is skipped entirely when the activity has no action bar.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Customizing the Actionbar to show the custom back icon
			getActionBar().setIcon(R.drawable.transparent_back_button);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
			// Home icon and logo are turned off only above API 18, leaving the custom back icon
			// handling on older versions.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				getActionBar().setDisplayShowHomeEnabled(false);
				getActionBar().setDisplayUseLogoEnabled(false);
			}
			TextView tv= (TextView)findViewById(R.id.action_bar_title);
			CommonUtils.setTextViewStyle(getApplicationContext(), tv, TextViewUtils.TextViewTypes.ACTION_BAR);
		}
		RelativeLayout rLayout= (RelativeLayout) findViewById(R.id.parent);
		CommonUtils.centerActionBarTitle(this);
		// Setting the Texture Surface for an activity
		CommonUtils.setupSurface(rLayout, this);

		TextView easyOrderCodeLabel = (TextView)findViewById(R.id.office_code_lb);
		CommonUtils.setTextViewStyle(getApplicationContext(), easyOrderCodeLabel, TextViewUtils.TextViewTypes.LABELS);

		orderBtn = (Button) findViewById(R.id.confirBtn);
		CommonUtils.setTextViewStyle(getApplicationContext(), orderBtn, TextViewUtils.TextViewTypes.BUTTON);

		shortCodeEditText = (EditText) findViewById(R.id.office_code_et);
		CommonUtils.setTextViewStyle(this, shortCodeEditText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The trimmed code goes into the inherited shortCode field, from which
				// retrieveEasyOrder reads it. A blank or whitespace-only entry shows the
				// enter-code error instead of a request.
				shortCode = shortCodeEditText.getText().toString().trim();
				if (shortCode != null && !TextUtils.isEmpty(shortCode)) {
					retrieveEasyOrder();
				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
							getString(R.string.enter_code_error_msg));
				}
			}
		});


		// This activity is its own EasyOrderListener, so retrieval results arrive in
		// onEasyOrderRetrieveSuccess and onEasyOrderError.
		bindEasyOrderService(this);
		bindStoreLocationService(orderLocationDetailListener);
		bindCreateOrderService(orderCreationListener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar home button goes through onBackPressed, so both lead to the same screen.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back always returns to MainActivity with CLEAR_TOP and finishes this screen, rather than
		// popping to whatever was before it.
		Intent intent = new Intent(EasyCodeActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig) {

		Log.d(TAG, presetOrderConfig.toString());
		// The config is kept both in the inherited field, read by the later listeners, and on
		// OrderManager, where easy-order mode is also switched on.
		EasyCodeActivity.this.presetOrderConfig = presetOrderConfig;
		OrderManager.getOrderManagerInstance().setPresetOrderConfig(EasyCodeActivity.this.presetOrderConfig);
		OrderManager.getOrderManagerInstance().setEasyOrder(true);
		// Chains straight into the store lookup, whose result arrives in
		// orderLocationDetailListener. The progress dialog is left running until that callback
		// stops it.
		fetchOrderLocationDetail(EasyCodeActivity.this.presetOrderConfig.getLocationId());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEasyOrderError(IncentivioException incentivioException) {
		Log.d(TAG, incentivioException.getErrorMessage());
		stopProgressDialog();
		// Preparation errors use the same restart-or-clear dialog as order creation. Every other
		// retrieval error is reported as an invalid code.
		if (CommonUtils.isOrderPreparationError(incentivioException)) {
			CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));

		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.EASY_ORDER, getString(R.string.error_invalid_easy_code));
		}
	}
	
	/**
	 * Builds a Calendar from the preset's date and time modes, or returns null for a null preset
	 * or unparsable text. The text must match yyyy-MM-dd'T'HH:mm:ss. For example, the fulfil date
	 * followed by "T12:30:00" parses fully.
	 */
	public static Calendar getFormattedTime(final PresetOrderConfig presetOrderConfig) {
		if (presetOrderConfig != null) {
			final SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			final Calendar calendar = Calendar.getInstance();

			try {
				String requestedFullDateTime = "";
				// With a FIXED date and FIXED time, the fulfil date and fulfil time are joined
				// with "T". With any other time mode only the date remains, which lacks the time
				// part the pattern needs, so parsing fails and null is returned.
				if (presetOrderConfig.getDateSelectionMode().equals("FIXED")) {
					requestedFullDateTime = presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.FIXED.getValue()) ? presetOrderConfig
							.getRequestedFulfillDate() + "T" + presetOrderConfig.getRequestedFulfillTime() : presetOrderConfig.getRequestedFulfillDate();
				} else if (presetOrderConfig.getDateSelectionMode().equals("TODAY")) {
					
					// For TODAY, today's date in the device's default time zone replaces the
					// preset date, and the same join-or-date-only rule applies.
					String currentTime = "";
					Date d = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					currentTime = dateFormat.format(d);
					requestedFullDateTime = presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.FIXED.getValue()) ? currentTime + "T"
							+ presetOrderConfig.getRequestedFulfillTime() : currentTime;
				} else {
					// For any other date mode, the fulfil time alone is parsed when the time mode
					// is FIXED, so it only succeeds if that value already holds a full date and
					// time. Otherwise the empty string is parsed, which fails.
					requestedFullDateTime = presetOrderConfig.getTimeSelectionMode().equals(TimeSelection.FIXED.getValue()) ? presetOrderConfig
							.getRequestedFulfillTime() : "";
				}
				calendar.setTime(inputFormatter.parse(requestedFullDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
				// A parse failure is printed and becomes a null return, which callers receive as a
				// null time.
				return null;
			}
			return calendar;
		}
		return null;

	}

}
