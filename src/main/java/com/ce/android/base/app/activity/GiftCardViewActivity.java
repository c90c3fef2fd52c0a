/*
 * Shows one gift card's number, balance and QR code, and lets the user add value to it, re-check
 * the balance or switch to another card. onCreate calls getGiftCard, which first binds
 * GiftCardService; the connection callback then calls getGiftCard again, and the result comes back
 * through onGiftCardSuccess or onGiftCardError. Adding value goes from showPurchaseAmountDialog to
 * the payment screen; its result reaches onActivityResult, which calls purchaseGiftCard, and that
 * call binds its own service in the same way. giftCardResponse and progressDialog are shared
 * across these callbacks, and the QR bitmap is drawn off the main thread by GenerateCode.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Listens for its own clicks and receives the callbacks of both gift card services, so all four
 * service results arrive in this class.
 */
public class GiftCardViewActivity extends CustomActionBarActivity implements View.OnClickListener, GiftCardListener,
		GiftCardPurchaseListener {

	/**
	 * Read in onCreate. When true, initActionBar takes the title from the app config instead of
	 * the fixed gift card header string.
	 */
	public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
	/**
	 * Request codes let onActivityResult tell the two launched screens apart: PAYMENT_REQ_CODE
	 * leads to a purchase and CHANGE_REQ_CODE leads to a reload of the card.
	 */
	public static final int PAYMENT_REQ_CODE = 2901;
	public static final int CHANGE_REQ_CODE = 2902;
	/**
	 * Card from the last successful getGiftCard. It is null until then. purchaseGiftCard reads its
	 * payment instrument id, and finish checks it to choose the exit animation.
	 */
	private GiftCardResponse giftCardResponse;
	private TextView cardNoTextView;
	private TextView balanceValueTextView;
	private RelativeLayout mainLayout;
	private ProgressBar progressBar;
	// For progress dialog
	private ProgressDialog progressDialog;
	// For gift card service
	private GiftCardService giftCardService;
	private boolean isDefaultGiftCard;
	/**
	 * Card id from the "extra_card_to_view" extra. When it is null, null is passed to
	 * getMyGiftCard and the change link is shown.
	 */
	private String cardIdToView;
	private AppConfigResponse appConfig;
	/**
	 * Amount text from the purchase dialog with its dollar signs removed. getDoubleAmount parses
	 * it.
	 */
	private String amountString;
	private ImageView qrCodeImageView;
	/**
	 * Set only in onActivityResult from the payment screen's result. purchaseGiftCard then fills
	 * in its card identifier.
	 */
	private GiftCardPurchaseRequest purchaseRequest;
	private GiftCardPurchaseService purchaseService;
	/**
	 * Shared by the offline dialog and the error dialogs in the card-loading path. Pressing OK
	 * replaces this screen with the credit card screen, where another card can be chosen.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
											   CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

			if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
				// Adding creditcard activity intent
				Intent intent = new Intent(GiftCardViewActivity.this, CreditCardPaymentActivity.class);
				// The same extra is sent from the change link in onClick.
				intent.putExtra("extra_other_gift_card", true);
				GiftCardViewActivity.this.startActivity(intent);
				// This is the overridden finish below, so the back animation plays only if a card
				// was ever loaded.
				GiftCardViewActivity.this.finish();
			}
		}
	};
	/**
	 * Binding finishes asynchronously, so getGiftCard only starts the bind and returns. This
	 * callback registers the listener and calls getGiftCard again, which now takes the request
	 * branch because the field is set.
	 */
	private final ServiceConnection giftCardConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			giftCardService = (GiftCardService) ((LocalBinder) binder).getService();
			if (giftCardService != null) {
				giftCardService.setGiftCardListener(GiftCardViewActivity.this);
				getGiftCard();
			}
		}

		// With the field cleared, the next getGiftCard binds again instead of calling a
		// disconnected service.
		public void onServiceDisconnected(ComponentName className) {
			giftCardService = null;
		}
	};
	/**
	 * Works like giftCardConnection, but once bound it continues with purchaseGiftCard, so
	 * purchaseRequest must already be set.
	 */
	private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			purchaseService = (GiftCardPurchaseService) ((LocalBinder) binder).getService();
			if (purchaseService != null) {
				purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
				purchaseGiftCard();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			purchaseService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme named "CARD", compared without regard to case, picks the other layout. Both
		// layouts must provide every view id looked up below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_gift_card_view_card);
		} else {
			setContentView(R.layout.activity_gift_card_view);
		}

		// initializing elements
		isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
		cardIdToView = getIntent().getStringExtra("extra_card_to_view");
		appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		initActionBar();

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		TextView messageTextView = (TextView) findViewById(R.id.tv_message);
		CommonUtils.setTextViewStyle(getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		qrCodeImageView = (ImageView) findViewById(R.id.iv_qr);

		TextView balanceTextView = (TextView) findViewById(R.id.tv_balance_text);
		CommonUtils.setTextViewStyle(getApplicationContext(), balanceTextView, TextViewUtils.TextViewTypes.LABELS);

		// Check if card to view is passed through extras or not. If not,
		// then add the change text link.
		if (cardIdToView == null) {
			TextView changeTextView = (TextView) findViewById(R.id.tv_change_text);
			CommonUtils.setTextViewStyle(getApplicationContext(), changeTextView, TextViewUtils.TextViewTypes.LABELS);
			changeTextView.setOnClickListener(this);
			changeTextView.setVisibility(View.VISIBLE);
		}

		balanceValueTextView = (TextView) findViewById(R.id.tv_balance_value);
		CommonUtils.setTextViewStyle(getApplicationContext(), balanceValueTextView, TextViewUtils.TextViewTypes.LABELS);

		cardNoTextView = (TextView) findViewById(R.id.tv_card_no);
		CommonUtils.setTextViewStyle(getApplicationContext(), cardNoTextView, TextViewUtils.TextViewTypes.LABELS);

		Button addValueButton = (Button) findViewById(R.id.btn_add_value);
		CommonUtils.setTextViewStyle(getApplicationContext(), addValueButton, TextViewUtils.TextViewTypes.BUTTON);

		Button recheckButton = (Button) findViewById(R.id.btn_recheck);
		CommonUtils.setTextViewStyle(getApplicationContext(), recheckButton, TextViewUtils.TextViewTypes.BUTTON);

		addValueButton.setOnClickListener(this);
		recheckButton.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);

		// Calling get gift card
		getGiftCard();
	}

	/****************
	 * GET GIFT CARD
	 ***************/
	private void getGiftCard() {

		// When offline, the NO_INTERNET dialog uses customAlertDialogListener, so pressing OK
		// leads to the credit card screen.
		if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {
			if (giftCardService != null) {

				try {
					// The dialog shown here is hidden again in onGiftCardSuccess or
					// onGiftCardError.
					showProgressDialog();
					giftCardService.setGiftCardListener(GiftCardViewActivity.this);
					giftCardService.getMyGiftCard(this.cardIdToView);

				} catch (IncentivioException e) {
					Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
				}
			} else {
				Intent intent = new Intent(this, GiftCardService.class);
				bindService(intent, this.giftCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null,
											   false);
		}
	}

	/*
	 * ON SUCCESS
	 */
	@Override
	public void onGiftCardSuccess(GiftCardResponse giftCardResponse) {
		hideProgressDialog();
		this.giftCardResponse = giftCardResponse;
		// A null response and a response without a card identifier are handled the same way: no
		// card can be shown, so the user is sent to the purchase screen and this one closes.
		if (giftCardResponse == null) {
			Intent intent = new Intent(GiftCardViewActivity.this, GiftCardPurchaseActivity.class);
			intent.putExtra("is_default_gift_card", false);
			startActivity(intent);
			finish();
		} else if (giftCardResponse.getCardIdentifier() == null) {
			Intent intent = new Intent(GiftCardViewActivity.this, GiftCardPurchaseActivity.class);
			intent.putExtra("is_default_gift_card", false);
			startActivity(intent);
			finish();
		} else {
			setUpUI(giftCardResponse);
		}
	}

	/*
	 * ON ERROR
	 */
	@Override
	public void onGiftCardError(IncentivioException incentivioException) {
		hideProgressDialog();

		// happens only when card is not activated
		if (incentivioException.getErrorMessage().equalsIgnoreCase("ERROR_DUE_TO_INACTIVE_CARD")) {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
											   CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
											   incentivioException.getErrorDescription(getApplicationContext()));
		} else {
			String errorMessage = incentivioException.getErrorDescription(getApplicationContext());
			// With a null or empty description there is nothing to show, so the generic error
			// dialog is used instead.
			if (errorMessage == null || errorMessage.isEmpty()) {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
												   CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
												   CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
												   errorMessage);
			}
		}
	}

	/*********************************
	 * Method to set up screen layout
	 *********************************/
	private void setUpUI(GiftCardResponse giftCardResponse) {
		mainLayout.setVisibility(View.VISIBLE);
		// The pattern keeps two decimals and at least one integer digit: "12.5" gives "12.50" and
		// ".5" gives "0.50".
		NumberFormat nf = new DecimalFormat("#0.00");

		try {
			cardNoTextView.setText(CommonUtils.getFormattedCardNo(giftCardResponse.getCardIdentifier(), " "));
			// The balance string must be numeric. If parsing fails, the card number has already
			// been set, and the QR code below is still generated because it sits outside the try
			// block.
			balanceValueTextView.setText("$" + (nf.format(Double.parseDouble(giftCardResponse.getCardAccountBalance()))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// A new task runs on every call, so each re-check redraws the code.
		new GenerateCode(giftCardResponse.getCardIdentifier(), qrCodeImageView, progressBar).execute();
	}

	/***********************
	 * PURCHASE GIFT CARD
	 **********************/
	private void purchaseGiftCard() {

		if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {

			if (purchaseService != null) {

				try {
					showProgressDialog();
					// The request's card identifier comes from the payment instrument id of the
					// loaded card, so a card must have been loaded before any purchase.
					purchaseRequest.setCardIdentifier(this.giftCardResponse.getPaymentInstrumentId());
					purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
					purchaseService.purchaseGiftCard(purchaseRequest);

				} catch (IncentivioException e) {
					Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
				}
			} else {
				Intent intent = new Intent(this, GiftCardPurchaseService.class);
				bindService(intent, this.purchaseGiftCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// Unlike the offline dialog in getGiftCard, this one has no listener, so OK only
			// closes it and the user stays on this screen.
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
		}
	}

	/**
	 * ON SUCCESS
	 */
	@Override
	public void onGiftCardPurchaseSuccess(GiftCardResponse response) {
		hideProgressDialog();
		// A purchase counts as successful only when a response with a card identifier comes back.
		// The confirmation text is shown through the CUSTOM_ERROR dialog type, and then the
		// display is refreshed the same way setUpUI does it.
		if (response != null && response.getCardIdentifier() != null) {
			CommonUtils.displayAlertDialog(
					getFragmentManager(),
					null,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					getString(R.string.gift_card_pay_confirmation_text)
				);
			mainLayout.setVisibility(View.VISIBLE);
			NumberFormat nf = new DecimalFormat("#0.00");

			try {
				cardNoTextView.setText(CommonUtils.getFormattedCardNo(response.getCardIdentifier(), " "));
				balanceValueTextView.setText("$" + (nf.format(Double.parseDouble(response.getCardAccountBalance()))));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			new GenerateCode(response.getCardIdentifier(), qrCodeImageView, progressBar).execute();
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null,
											   false);
		}
	}

	/**
	 * ON ERROR
	 */
	@Override
	public void onGiftCardPurchaseError(IncentivioException incentivioException) {
		hideProgressDialog();
		// Any purchase failure shows the exception's description in a custom dialog without a
		// listener.
		CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
										   incentivioException.getErrorDescription(getApplicationContext()), false);
	}

	/****************************************
	 * Method to initialize actionbar elements
	 ****************************************/
	private void initActionBar() {
		// The system action bar is hidden because the layout supplies its own title view and back
		// button.
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);

		if (CommonUtils.isGiftCardUpperCaseEnabled()) {
			title.setAllCaps(true);
		}

		// Setting title as per the card data
		if (isDefaultGiftCard) {
			// The config holds one title per supported language. The index for the current
			// language picks one.
			title.setText(appConfig.getGiftCard().getGiftCardTitle().get(
					CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported())));
			if (CommonUtils.isGiftCardLowerCaseEnabled())
				title.setText(title.getText().toString().toLowerCase() + "");
		} else {
			title.setText(R.string.gift_card_header);
			if (CommonUtils.isGiftCardLowerCaseEnabled()) {
				title.setText(title.getText().toString().toLowerCase() + "");
			}
		}

		// handling back button action
		findViewById(R.id.action_bar_back_image_button).setOnClickListener(this);
	}

	/**
	 * Each unbind has its own try block, because unbinding a connection that was never bound
	 * throws. Without the split, a failure on the first would skip the second.
	 */
	@Override
	protected void onDestroy() {
		try {
			unbindService(this.giftCardConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unbindService(this.purchaseGiftCardConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The back button and the close button both just finish.
		int id = v.getId();
		if (id == R.id.action_bar_back_image_button || id == R.id.btn_close) {
			// closing activity
			finish();
		} else if (id == R.id.btn_add_value) {
			showPurchaseAmountDialog();
		} else if (id == R.id.btn_recheck) {
			// Again checking balance for current card
			getGiftCard();
		} else if (id == R.id.tv_change_text) {
			// Adding intent to creditcard activity
			Intent intent = new Intent(this, CreditCardPaymentActivity.class);
			intent.putExtra("extra_other_gift_card", true);
			// For CHANGE_REQ_CODE, onActivityResult reloads the card whatever result code comes
			// back.
			startActivityForResult(intent, CHANGE_REQ_CODE);
		}
	}

	/**
	 * Returns 0.0 when amountString is null or not a number: "25" gives 25.0 and "abc" gives 0.0.
	 */
	private double getDoubleAmount() {

		double amount = 0.0;
		try {
			amount = Double.parseDouble(amountString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return amount;

	}

	/*********************************************
	 * Method to display purchase value dialog
	 *********************************************/
	private void showPurchaseAmountDialog() {

		GiftCardPurchaseFragment fragment = new GiftCardPurchaseFragment();
		// The preset amounts come from the brand config, and the minimum and maximum come from the
		// app config's gift card section.
		List<String> gameValues = AppConfigs.getGiftCardValues();
		fragment.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
							 IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(),
							 getString(R.string.gift_card_dialog_message), gameValues, new GiftCardPurchaseFragment.GiftAmountDoneListener() {

									@Override
									public void onDoneAmount(String doneAmount) {
										// replaceAll takes a regex, so the dollar sign is escaped
										// to match it literally. "$25" becomes "25".
										amountString = doneAmount.replaceAll("\\$", "");
										Intent intent = new Intent(GiftCardViewActivity.this, OrderPaymentActivity.class);
										intent.putExtra("extra_order_authentication_status", true);
										intent.putExtra("is_from_gift_card", true);
										// The shared OrderManager singleton is filled before the
										// payment screen starts: a store built from the gift card
										// default location, the amount as the display total, a
										// pickup order type and the default merchant.
										Store store = new Store();
										store.setStoreId(appConfig.getGiftCard().getDefaultLocation());
										OrderManager.getOrderManagerInstance().setSelectedStore(store);
										OrderTotal orderTotal = new OrderTotal();
										orderTotal.setDisplayTotal(getDoubleAmount());
										OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
										OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
										OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
										startActivityForResult(intent, PAYMENT_REQ_CODE);
									}

								}
						);
		// Not cancelable, so pressing back or touching outside does not dismiss the amount dialog.
		fragment.setCancelable(false);
		fragment.show(getFragmentManager(), GiftCardPurchaseFragment.TAG);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAYMENT_REQ_CODE) {

			// Only an OK result with extras leads to a purchase, using the request object stored
			// under "purchase_card_req_obj". Every other result shows the canceled toast.
			if (resultCode == RESULT_OK && data.getExtras() != null) {

				// Code to purchase gift card using the credit card and cvv
				// code.
				purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
				purchaseGiftCard();

			} else {
				Toast.makeText(GiftCardViewActivity.this, getResources().getText(R.string.order_payment_process_canceled),
								   Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == CHANGE_REQ_CODE) {
			// Again checking the balance for new card
			getGiftCard();
		}

	}

	/****************************
	 * Progress dialog methods
	 ****************************/
	private void showProgressDialog() {
		// The dialog is built lazily. hideProgressDialog sets it to null, so the next call builds
		// a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
		}

		// The isShowing check stops a second show when requests overlap, such as a re-check during
		// a load.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		// Nothing is dismissed while the activity is finishing.
		if (!isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the overridden finish so it gets the same conditional animation.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// If the card has ever been present
		if (giftCardResponse != null && giftCardResponse.getCardIdentifier() != null) {
			CommonUtils.makeScreenBackTransitionAnimation(this);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every screen started from here plays the up transition, including those started from
		// dialog listeners.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	// Generates the QR code bitmap for the card number in the background
	private class GenerateCode extends AsyncTask<String, Void, Bitmap> {
		ImageView img;
		String data;
		ProgressBar pb;

		/**
		 * The card data and views are passed to the constructor, so execute() is called without
		 * arguments and the varargs are ignored.
		 */
		private GenerateCode(String data, ImageView img, ProgressBar pb) {
			this.data = data;
			this.img = img;
			this.pb = pb;
		}

		@Override
		protected Bitmap doInBackground(String... str) {
			BitMatrix result;
			Writer writer = new MultiFormatWriter();

			// A null or empty card identifier returns null, which makes onPostExecute show the
			// error toast.
			if (data == null || data.equalsIgnoreCase("")) {
				return null;
			}

			try {
				// An 800×800 image is requested, but the bitmap is sized from the matrix's actual
				// width and height. RGB_565 is used because no transparency is needed.
				result = writer.encode(data, BarcodeFormat.QR_CODE, 800, 800);
				int w = result.getWidth();
				int h = result.getHeight();
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				for (int x = 0; x < w; x++) {
					for (int y = 0; y < h; y++) {
						// A set bit is drawn as a black pixel, and a clear bit as a white one.
						bmp.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
					}
				}
				return bmp;
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// On failure a toast is shown using the application context. The progress bar is
			// hidden in both cases.
			if (bm != null) {
				img.setImageBitmap(bm);
				img.setPadding(10, 10, 10, 10);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_generating_qr_code_error_message),
								   Toast.LENGTH_SHORT).show();
			}
			pb.setVisibility(View.GONE);
		}

	}

}
