/*
 * Shows the member's loyalty ID as a QR code or barcode and lets the member enter or edit it. On
 * creation the fragment registers itself for both point-service callbacks and asks for the point
 * balance, which carries the ID. The balance callback uses the brand's member-card mode and a
 * stored flag to choose between rendering the ID and showing the entry form. Saving an entered ID
 * calls setExternalID; its success callback stores the ID, renders it and returns to display mode.
 * The isLoading and isSendingLoyaltyID flags record which request is pending, so the alert
 * dialog's retry button can repeat it.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties.MemberCardMode;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Acts as its own click handler and as the receiver of both point-service callbacks, which
 * onCreate registers before the first request is made.
 */
public class LoyaltyCardFragment extends BaseFragment implements
		OnClickListener, PointBalanceListener, PointExternalIDServiceListener {

	private static final String TAG = "LoyaltyCardFragment";

	/**
	 * Both keys live in the "myPreference" shared preferences; saveData writes them together, and
	 * isAlreadyEnteredLoyaltyID reads this flag to choose the display path.
	 */
	private static final String IS_ALREADY_ENTERED_LOYALTY_ID = "is_already_entered_loyalty_id";
	private static final String ENTERED_LOYALTY_ID = "entered_loyalty_id";

	private LinearLayout enterCardLinearLayout;
	private TextView enterLoyaltyTitle;
	private TextView enterLoyaltyDescrip;
	private TextView displayLoyaltyTitle;
	private TextView displayLoyaltyDescrip;
	private EditText loyaltyIDEditText;
	private LinearLayout enterCardButtonRow;
	private LinearLayout displayCardLinearLayout;
	private LinearLayout displayCardButtonRow;
	private TextView loyaltyCardId;
	private ImageView qrCodeImageView;
	private Button saveButton;
	private ImageButton editButton;
	private PointService pointService;

	/**
	 * Last known ID, always trimmed, taken from the balance response or from the entry form;
	 * switchToEnterLoyaltyIDMode uses it to prefill the edit text.
	 */
	private String loyaltyID = null;
	/**
	 * True from the balance request until its success callback; the retry button repeats that
	 * request while this is set.
	 */
	private boolean isLoading = false;
	/**
	 * True from a setExternalID call until its success callback; retry resends the entered ID only
	 * when isLoading is false and this is set.
	 */
	private boolean isSendingLoyaltyID = false;
	/**
	 * Set when any balance response arrives, so the delayed blur callback switches modes only once
	 * data exists.
	 */
	private boolean isLoyaltyIDReceived = false;

	private boolean isBlurViewLoaded = true;

	/**
	 * Null whenever no dialog is shown; showProgressDialog checks it, so only one dialog exists at
	 * a time.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Created lazily by the delayed blur runnable and recycled in onDestroy.
	 */
	private BlurDrawable blurDrawable = null;

	private RelativeLayout relativeLayout = null;

	public LoyaltyCardFragment() {
		Log.d(TAG, "[LoyaltyCardFragment]Creating Fragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The shared holder may return null; in that case no listeners are registered and
		// getLoyaltyID sends nothing.
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointExternalIDServiceListener(this);
		}

		// Loading starts at creation; the result arrives through onPointBalanceServiceSuccess or
		// onPointBalanceServiceError.
		getLoyaltyID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "[LoyaltyCardFragment]Creating View");
		View view = null;

		// The layout is chosen by comparing the theme name with "CARD", ignoring case. Most
		// lookups below call methods on their results without null checks, so both layouts need
		// these ids.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			view = inflater.inflate(R.layout.fragment_loyalty_card, container,
					false);
		} else {
			view = inflater.inflate(R.layout.fragment_loyalty, container, false);
		}

		final RelativeLayout mainRelativeLayout = (RelativeLayout) view
		        .findViewById(R.id.fragment_loyalty_card_main_relative_layout);
		final FrameLayout parentLayout = (FrameLayout) view
		        .findViewById(R.id.fragment_loyalty_card_frame_layout);
		CommonUtils.setupSurface(parentLayout, getActivity());

		enterCardLinearLayout = (LinearLayout) view
				.findViewById(R.id.fragment_loyalty_card_linear_layout_enter_card_number);
		enterCardButtonRow = (LinearLayout) view
				.findViewById(R.id.fragment_loyalty_card_enter_card_button_row);
		displayCardLinearLayout = (LinearLayout) view
				.findViewById(R.id.fragment_loyalty_card_linear_layout_display_card_number);
		displayCardButtonRow = (LinearLayout) view
				.findViewById(R.id.fragment_loyalty_card_display_card_button_row);

		saveButton = (Button) view.findViewById(R.id.saveButton);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				saveButton, TextViewUtils.TextViewTypes.BUTTON);
		saveButton.setOnClickListener(this);

		View doneButton = view
				.findViewById(R.id.fragment_loyalty_card_display_card_done_button);
		doneButton.setOnClickListener(this);

		editButton = (ImageButton) view
				.findViewById(R.id.fragment_loyalty_card_display_card_edit_button);
		editButton.setOnClickListener(this);
		// In the without-edit mode the edit button is hidden, so display mode offers no way back
		// to the entry form.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getMemberCardMode() == MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
			editButton.setVisibility(View.GONE);
		}

		enterLoyaltyTitle = (TextView) view
				.findViewById(R.id.fragment_loyalty_card_enter_card_title);
		enterLoyaltyDescrip = (TextView) view
				.findViewById(R.id.fragment_loyalty_card_enter_card_description);
		displayLoyaltyTitle = (TextView) view
				.findViewById(R.id.fragment_loyalty_card_display_card_title);
		displayLoyaltyDescrip = (TextView) view
				.findViewById(R.id.fragment_loyalty_card_display_card_description);
		loyaltyCardId = (TextView) view
				.findViewById(R.id.fragment_loyalty_card_display_barcode_id);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				enterLoyaltyTitle, TextViewUtils.TextViewTypes.TITLE);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				enterLoyaltyDescrip, TextViewUtils.TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				displayLoyaltyTitle,
				TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				loyaltyCardId, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID);
		CommonUtils
				.setTextViewStyle(getActivity().getApplicationContext(),
						displayLoyaltyDescrip,
						TextViewUtils.TextViewTypes.LABELS);

		displayLoyaltyTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText())
			loyaltyCardId.setTypeface(loyaltyCardId.getTypeface(), Typeface.BOLD);

		// Brand setting decides whether the ID text is visible; the code image is rendered either
		// way.
		if (loyaltyCardId != null) {
			if (IncentivioAplication.getIncentivioAplicationInstance()
					.getBrand().isShowLoyaltyID()) {
				loyaltyCardId.setVisibility(View.VISIBLE);
			} else {
				loyaltyCardId.setVisibility(View.GONE);
			}
		}

		loyaltyIDEditText = (EditText) view
				.findViewById(R.id.fragment_loyalty_card_enter_card_edit_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				loyaltyIDEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		// Cancel link of the loyalty enter view
		final TextView linkToCancel = (TextView) view
				.findViewById(R.id.link_to_cancel);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				linkToCancel, TextViewUtils.TextViewTypes.LINKS);
		// The underline spans the full text length so the whole label reads as a link.
		SpannableString spannableText = new SpannableString(
				linkToCancel.getText());
		spannableText.setSpan(new UnderlineSpan(), 0,
				spannableText.length(), 0);
		linkToCancel.setText(spannableText);

		// Non-card themes paint the link with the background color, which the click handler
		// restores after the highlight.
		if (!(IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getAppTheme().name()
				.equalsIgnoreCase("CARD"))) {
			linkToCancel
					.setBackgroundColor(getResources().getColor(
							R.color.background_color));
		}

		// When this cancel link touched, it must change the color to select color.
		linkToCancel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Sets the pressed highlight; returning false leaves the event unconsumed, so the
				// click listener still fires.
				linkToCancel.setBackgroundColor(-16735284);
				return false;
			}
		});
		linkToCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG,
						"[LoyaltyCardFragment]Clicked Enter Card Cancel Button.");
				// Without a status listener the click only restores the background color.
				if (baseFragmentStatusListener != null)
					baseFragmentStatusListener
							.requestLoadFragment(LinkType.LOAD_HOME);
				linkToCancel.setBackgroundColor(getResources().getColor(
						R.color.background_color));
			}
		});

		qrCodeImageView = (ImageView) view
				.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image);

		// When blur is enabled, a runnable on the main thread installs the blurred background
		// after 500 ms, and a second one 250 ms later picks the mode. If the balance has not
		// arrived by then, neither switch happens here and the balance callback decides instead.
		if (IncentivioAplication.getIncentivioAplicationInstance()
		        .isBlurDetailViewBackground()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reuses an existing drawable instead of building a second blur.
					if (blurDrawable == null) {
						blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
					}

					// setBackground exists only from API 16, so older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						parentLayout.setBackgroundDrawable(blurDrawable);
					} else {
						parentLayout.setBackground(blurDrawable);
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isBlurViewLoaded = true;
							// A stored flag plus a received balance selects display mode and
							// dismisses the dialog; a received balance without the flag selects
							// the entry form.
							if (isAlreadyEnteredLoyaltyID()
									&& isLoyaltyIDReceived) {
								switchToDisplayLoyaltyIDMode(true);
							} else if (isLoyaltyIDReceived) {
								switchToEnterLoyaltyIDMode();
							}
						}
					}, 250);
				}
			}, 500);
		}

		return view;
	}

	@Override
	public void onDestroy() {

		// Frees the bitmaps held by the blur drawable and drops the reference.
		if (blurDrawable != null) {
			blurDrawable.recycleBitmaps();
			blurDrawable = null;
		}

		if (relativeLayout != null) {
			BlurDrawable blurDrawable2 = (BlurDrawable) relativeLayout
			        .getBackground();
			relativeLayout.setBackgroundResource(0);
			if (blurDrawable2 != null) {
				blurDrawable2.setCallback(null);
				blurDrawable2.recycleBitmaps();
			}
		}
		Log.v(TAG, "Destroying Loyalty Card Fragment.");
		super.onDestroy();
	}

	/**
	 * Asynchronously loads the point balance, which carries the loyalty ID.
	 */
	private void getLoyaltyID() {
		// Without a connection a NO_INTERNET alert is shown and no request is made.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					pointService.getPointBalance();
					// The flag is set only after the call returns without throwing, so a
					// synchronous failure leaves it false.
					isLoading = true;
					showProgressDialog();
				} catch (IncentivioException retailiferaException) {
					CommonUtils.displayAlertDialog(getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Asynchronously set the loyalty ID.
	 */
	private void setLoyaltyID() {
		// Blank or whitespace-only input shows a toast and sends nothing; the sent value is
		// trimmed, for example "  4821 " becomes "4821".
		if (loyaltyIDEditText.getText().toString().trim().length() > 0) {
			if (CommonUtils.isConnectionAvailable(getActivity())) {
				if (pointService != null) {
					try {
						PointExternalIDRequest pointExternalIDRequest = new PointExternalIDRequest(
								loyaltyIDEditText.getText().toString().trim());
						pointService.setExternalID(pointExternalIDRequest);
						// Marks the send as pending so retry can repeat it; the success callback
						// clears it.
						isSendingLoyaltyID = true;
						showProgressDialog();
					} catch (IncentivioException retailiferaException) {
						CommonUtils.displayAlertDialog(getFragmentManager(),
								customAlertDialogListener,
								CustomAlertDialogType.GENERIC_ERROR, null);
					}
				}
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialogType.NO_INTERNET, null);
			}
		} else {
			Toast.makeText(
					IncentivioAplication.getContext(),
					getString(R.string.toast_enter_loyalty_id_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false when nothing has been saved yet, for example on first use, which sends the
	 * balance result to the entry form unless the mode forbids editing.
	 */
	private boolean isAlreadyEnteredLoyaltyID() {
		SharedPreferences memberPrefs = IncentivioAplication.getContext()
				.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		return memberPrefs.getBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, false);
	}

	private void generateCode(String cardId, ImageView imageView) {

		BarcodeFormat barcodeFormat = IncentivioAplication
				.getIncentivioAplicationInstance().getBrand()
				.getLoyaltyIdDisplayFormat();

		if (loyaltyCardId != null && cardId != null) {
			loyaltyCardId.setText(cardId.toString());
		}

		Writer writer = new MultiFormatWriter();

		int imageWidth, imageHeight;

		if (barcodeFormat == BarcodeFormat.QR_CODE) {
			imageWidth = 800;
			imageHeight = 800;
		} else {
			imageWidth = 1000;
			imageHeight = 500;
		}

		if (cardId != null && !cardId.equalsIgnoreCase("")) {

			try {
				BitMatrix bm = null;
				bm = writer.encode(cardId, barcodeFormat, imageWidth,
						imageHeight);

					int width = bm.getWidth();
					int height = bm.getHeight();
					Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);

					for (int i = 0; i < width; i++) {
						for (int j = 0; j < height; j++) {
							bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
									: Color.WHITE);
						}
					}

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setPadding(10, 10, 10, 10);
					imageView.setScaleType(ScaleType.FIT_CENTER);
				} else {
					Toast.makeText(
							IncentivioAplication.getContext(),
							getString(R.string.toast_generating_qr_code_error_message),
							Toast.LENGTH_SHORT).show();
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View clickedView) {

		// The save, done and edit buttons share this listener and are told apart by view id.
		int clickedId = clickedView.getId();
		if (clickedId == R.id.saveButton) {
			Log.d(TAG, "[LoyaltyCardFragment]Clicked Save Button.");
			setLoyaltyID();
		} else if (clickedId == R.id.fragment_loyalty_card_display_card_done_button) {
			Log.d(TAG,
					"[LoyaltyCardFragment]Clicked Display Card Done Button.");
			if (baseFragmentStatusListener != null)
				baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
		} else if (clickedId == R.id.fragment_loyalty_card_display_card_edit_button) {
			Log.d(TAG,
					"[LoyaltyCardFragment]Clicked Display Card Edit Button.");
			switchToEnterLoyaltyIDMode();
		}
	}

	/**
	 * The dialog is dismissed only when isTouchSurface is true. Callers that start a GenerateCode
	 * task pass false, because that task dismisses the dialog when the image is ready.
	 */
	private void switchToDisplayLoyaltyIDMode(boolean isTouchSurface) {
		enterCardLinearLayout.setVisibility(View.GONE);
		enterCardButtonRow.setVisibility(View.GONE);
		displayCardLinearLayout.setVisibility(View.VISIBLE);
		displayCardButtonRow.setVisibility(View.VISIBLE);

		if (isTouchSurface) {
			stopProgressDialog();
		}
	}

	private void switchToEnterLoyaltyIDMode() {
		// If the brand disallows editing, the entry views stay hidden and only the display button
		// row is shown.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isBarCodeEditable()) {
			displayCardLinearLayout.setVisibility(View.GONE);
			displayCardButtonRow.setVisibility(View.GONE);
			enterCardLinearLayout.setVisibility(View.VISIBLE);
			enterCardButtonRow.setVisibility(View.VISIBLE);

			// Prefills the form with the current ID so the member edits it rather than retyping
			// it.
			if (loyaltyID != null && !loyaltyID.equalsIgnoreCase("")
					&& loyaltyID.length() > 0) {
				if (loyaltyIDEditText != null) {
					loyaltyIDEditText.setText(loyaltyID);
				}
			}
		} else {
			displayCardButtonRow.setVisibility(View.VISIBLE);
		}

		stopProgressDialog();
	}

	private void showProgressDialog() {
		// The null guard keeps repeated calls from stacking dialogs. Being non-cancelable, the
		// dialog stays until a callback or the code renderer dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Dismiss progress dialog.
	 */
	private void stopProgressDialog() {
		// The field is cleared only when the dialog was showing, so a created but hidden dialog
		// blocks showProgressDialog from making a new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * commit writes synchronously, so a later isAlreadyEnteredLoyaltyID call sees the new flag.
	 */
	private void saveData(boolean isAlreadyEntered, String loyaltyID) {
		SharedPreferences memberPrefs = IncentivioAplication.getContext()
				.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = memberPrefs.edit();
		editor.putBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, isAlreadyEntered);
		editor.putString(ENTERED_LOYALTY_ID, loyaltyID);
		editor.commit();
	}

	/**************************** Point service response listeners ****************************/

	@Override
	public void onPointBalanceServiceSuccess(
			PointBalanceResponse pointBalanceResponse) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success "
						+ pointBalanceResponse);

		// Clearing isLoading stops retry from repeating the balance request once it has succeeded.
		isLoading = false;
		isLoyaltyIDReceived = true;
		// The display path runs in the without-edit mode or once an ID has been saved; otherwise
		// card-ID mode opens the entry form. Any other mode matches neither branch.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getMemberCardMode() == MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT
				|| isAlreadyEnteredLoyaltyID()) {
			if (pointBalanceResponse != null
					&& pointBalanceResponse.getExternalId() != null) {
				// Example: an external ID of " 90017 " becomes "90017" and is stored with the flag
				// set. An empty ID is not stored but still goes to GenerateCode, which returns no
				// bitmap, so an error toast appears.
				loyaltyID = pointBalanceResponse.getExternalId().trim();

				if (loyaltyID != null && !loyaltyID.equalsIgnoreCase("")
						&& loyaltyID.length() > 0) {
					saveData(true, loyaltyID);
				}

				// The bitmap is built off the main thread; onPostExecute sets the image and
				// dismisses the dialog, which is why the switch below passes false.
				GenerateCode generator = new GenerateCode(loyaltyID,
						qrCodeImageView);
				generator.execute();

				switchToDisplayLoyaltyIDMode(false);
			} else {
				// With no response or no external ID, only the dialog is dismissed and the current
				// views stay as they are.
				stopProgressDialog();
			}

		} else if (IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getMemberCardMode() == MemberCardMode.LOYALTY_MODE_CARD_ID) {
			switchToEnterLoyaltyIDMode();
		}
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException retailiferaException) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointBalanceServiceError]Error occurred while loading point balance: "
						+ retailiferaException.getErrorDescription(getActivity()));
		// A description of "invalid_token" or "unauthorized", ignoring case, sends the member to
		// sign-in. Any other description, including null, shows the generic error dialog, whose
		// dismiss button forces sign-out.
		stopProgressDialog();
		if (retailiferaException.getErrorDescription(getActivity()) != null && (retailiferaException.getErrorDescription(getActivity())
				.equalsIgnoreCase("invalid_token")
				|| retailiferaException.getErrorDescription(getActivity())
						.equalsIgnoreCase("unauthorized"))) {
			if (baseFragmentStatusListener != null)
				baseFragmentStatusListener
						.requestLoadFragment(LinkType.SIGN_IN);
		} else
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
	}

	@Override
	public void onPointExternalIDServiceSuccess(
			PointExternalIDResponse pointExternalIDResponse) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success "
						+ pointExternalIDResponse);
		// The stored and rendered ID is re-read from the edit text when the callback runs, not
		// taken from the request.
		stopProgressDialog();

		saveData(true, loyaltyIDEditText.getText().toString().trim());
		// Clearing isSendingLoyaltyID stops retry from resending the ID.
		isSendingLoyaltyID = false;

		loyaltyID = loyaltyIDEditText.getText().toString().trim();

		GenerateCode generator = new GenerateCode(loyaltyIDEditText.getText()
				.toString().trim(), qrCodeImageView);
		generator.execute();

		switchToDisplayLoyaltyIDMode(false);
		// The field is cleared only after every read above; clearing it first would store and
		// render an empty ID.
		loyaltyIDEditText.setText("");
	}

	@Override
	public void onPointExternalIDServiceError(IncentivioException retailiferaException) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointExternalIDServiceError]Error occurred while loading point balance: "
						+ retailiferaException.getErrorDescription(getActivity()));
		stopProgressDialog();

		// Same split as the balance error: "invalid_token" or "unauthorized", ignoring case, leads
		// to sign-in, and anything else, including a null description, shows the generic error
		// dialog.
		if (retailiferaException.getErrorDescription(getActivity()) != null && (retailiferaException.getErrorDescription(getActivity())
				.equalsIgnoreCase("invalid_token")
				|| retailiferaException.getErrorDescription(getActivity())
						.equalsIgnoreCase("unauthorized"))) {
			if (baseFragmentStatusListener != null)
				baseFragmentStatusListener
						.requestLoadFragment(LinkType.SIGN_IN);
		} else
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
	}

	/**
	 * Encodes an ID into a code image in the background, then on the main thread sets the image,
	 * shows the ID text and dismisses the progress dialog. The target ImageView is passed in by
	 * the caller.
	 */
	private class GenerateCode extends AsyncTask<String, Void, Bitmap> {

		/**
		 * The text to encode, also shown in the ID label even when encoding fails.
		 */
		String data;
		ImageView img;

		public GenerateCode(String data, ImageView img) {
			this.data = data;
			this.img = img;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			BarcodeFormat badgeFormat = IncentivioAplication
					.getIncentivioAplicationInstance().getBrand()
					.getLoyaltyIdDisplayFormat();

			Writer writer = new MultiFormatWriter();

			int imageWidth, imageHeight;

			// QR codes are requested at 800 by 800; every other format is requested at 1000 by
			// 500.
			if (badgeFormat == BarcodeFormat.QR_CODE) {
				imageWidth = 800;
				imageHeight = 800;
			} else {
				imageWidth = 1000;
				imageHeight = 500;
			}

			// Null or empty data skips encoding and returns null, which onPostExecute reports with
			// a toast.
			if (data != null && !data.equalsIgnoreCase("")) {

				try {
					BitMatrix bm = null;
					bm = writer.encode(data, badgeFormat, imageWidth,
							imageHeight);

						int width = bm.getWidth();
						int height = bm.getHeight();
						Bitmap bitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);

						// Each matrix cell becomes one pixel, black when set. RGB_565 uses 2 bytes
						// per pixel, so an 800 by 800 result takes 1,280,000 bytes.
						for (int i = 0; i < width; i++) {
							for (int j = 0; j < height; j++) {
								bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
										: Color.WHITE);
							}
						}

					return bitmap;
				} catch (WriterException e) {
					// Content the chosen format cannot encode throws here and falls through to
					// return null.
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
				img.setPadding(10, 10, 10, 10);
				img.setScaleType(ScaleType.FIT_CENTER);
			} else {
				// The error toast wording depends on whether the brand displays a QR code or a
				// barcode.
				if (IncentivioAplication
						.getIncentivioAplicationInstance().getBrand()
						.getLoyaltyIdDisplayFormat() == BarcodeFormat.QR_CODE)
					Toast.makeText(
							IncentivioAplication.getContext(),
							getString(R.string.toast_generating_qr_code_error_message),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(
							IncentivioAplication.getContext(),
							getString(R.string.toast_generating_bar_code_error_message),
							Toast.LENGTH_SHORT).show();
			}

			// The ID text is set whether or not a bitmap was produced.
			if (loyaltyCardId != null && data != null) {
				loyaltyCardId.setText(data);
			}

			// Dismissing here finishes the display path for callers that passed false to
			// switchToDisplayLoyaltyIDMode.
			stopProgressDialog();
		}
	}

	/**
	 * Custom Alert Dialog fragment's button selection listener
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
				CustomAlertDialogType alertDialogType) {

			// CUSTOM_ERROR dialogs are ignored. For every other type, DISMISS forces sign-out,
			// even for NO_INTERNET, and RETRY repeats the pending request, checking the balance
			// request before the ID send.
			if (alertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {

				switch (buttonEvent) {
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					CommonUtils.forceSignOut(getActivity());
					break;
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					if (isLoading) {
						getLoyaltyID();
					} else if (isSendingLoyaltyID) {
						setLoyaltyID();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
