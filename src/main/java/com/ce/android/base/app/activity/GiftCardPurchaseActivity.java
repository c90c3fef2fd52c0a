/*
 * Lets the user get a gift card in one of two ways and submits either as a GiftCardPurchaseRequest
 * through a bound GiftCardPurchaseService. Buying a new card runs: amount dialog, then the shared
 * OrderManager is filled, then OrderPaymentActivity is opened for a result, and the request it
 * returns is sent. Adding an existing card builds the request directly from the tokenized number.
 * In both ways purchaseGiftCard binds the service on first use and re-enters once connected. The
 * service's listener callbacks close the progress dialog and route to the confirmation screen or
 * to error alerts.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddGiftCardFragment;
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
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

/**
 * This class brings the user interface to purchase gift card.
 */
public class GiftCardPurchaseActivity extends CustomActionBarActivity implements View.OnClickListener, GiftCardPurchaseListener {

    /**
     * Read in onCreate; it picks the title source, whether confirmation is opened for a result,
     * and whether finish reports RESULT_OK.
     */
    public static final String EXTRA_KEY_IS_FROM_WALLET = "is_from_wallet";
    /**
     * Passed unchanged to AddGiftCardFragment.setData.
     */
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";

    /**
     * Request code for OrderPaymentActivity; its result carries the purchase request.
     */
    public static final int PAYMENT_REQ_CODE = 2900;

    /**
     * Request code for GiftCardConfirmationActivity; any result for it closes this screen.
     */
    public static final int CONFORMATION_REQ_CODE = 2901;

    /**
     * Selected amount with dollar signs removed, e.g. "$25" becomes "25", parsed by
     * getDoubleAmount.
     */
    private String amountString;

    private boolean isFromWallet = false;
    /**
     * True while the pending request came from the add-card dialog; then a success without a card
     * identifier just finishes instead of showing an error. Reset after every success or error
     * callback.
     */
    private boolean isExistingCardAdded;

    /**
     * Set by the payment result or by the add-card dialog, and must be set before
     * purchaseGiftCard, which may run a second time after the service binds.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private AppConfigResponse appConfig;
    /**
     * Null until onServiceConnected and again after a disconnect; null makes purchaseGiftCard bind
     * instead of sending.
     */
    private GiftCardPurchaseService purchaseService;
    /**
     * Created lazily and set back to null when dismissed.
     */
    private ProgressDialog progressDialog;

    private boolean isDefaultGiftCard;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be chosen here, before any findViewById call; the theme name is compared
        // case-insensitively with "CARD".
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.activity_gift_card_card);
        } else {
            setContentView(R.layout.activity_gift_card);
        }

        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // Both extras are read before initActionBar because the title depends on isFromWallet.
        isFromWallet = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_WALLET, false);
        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);

        initActionBar();

        // initialize widgets
        TextView descriptionTextView = (TextView) findViewById(R.id.tv_label_config);
        CommonUtils.setTextViewStyle(getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.LABELS);
        // Config texts are lists of localized strings indexed by the position of the current
        // language among the supported languages.
        descriptionTextView.setText(appConfig.getGiftCard().getCardDetails().get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported())));

        Button purchaseBtn = (Button) findViewById(R.id.btn_purchase);
        CommonUtils.setTextViewStyle(getApplicationContext(), purchaseBtn, TextViewUtils.TextViewTypes.BUTTON);
        purchaseBtn.setOnClickListener(this);

        Button addCardBtn = (Button) findViewById(R.id.btn_add_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), addCardBtn, TextViewUtils.TextViewTypes.BUTTON);
        addCardBtn.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private void initActionBar() {

        // hide action bar
        if (getActionBar() != null) {
            // The layout's own title bar and back button are used instead.
            getActionBar().hide();
        }

        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

        // Wallet entry uses a string resource; other entry uses the config's localized gift card
        // title. Either may be lowercased, and setAllCaps below then shows it in capitals when the
        // upper-case option is on.
        if (isFromWallet) {
            titleTextView.setText(R.string.gift_card_header);

            if (CommonUtils.isGiftCardLowerCaseEnabled()) {
                titleTextView.setText(String.valueOf(titleTextView.getText().toString().toLowerCase()));
            }

        } else {
            titleTextView.setText(appConfig.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported())));

            if (CommonUtils.isGiftCardLowerCaseEnabled()) {
                titleTextView.setText(String.valueOf(titleTextView.getText().toString().toLowerCase()));
            }
        }

        if (CommonUtils.isGiftCardUpperCaseEnabled()) {
            titleTextView.setAllCaps(true);
        }

        ImageButton actionBarBackImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        actionBarBackImageButton.setOnClickListener(this);

    }

    /**
     * Method to show purchase amount selection dialog.
     */
    private void showPurchaseAmountDialog() {

        GiftCardPurchaseFragment dialog = new GiftCardPurchaseFragment();
        List<String> gitCardValues = AppConfigs.getGiftCardValues();
        // The dialog gets the config's min and max amounts and the preset gift card values.
        dialog.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(R.string.gift_card_dialog_message),
                gitCardValues, new GiftCardPurchaseFragment.GiftAmountDoneListener() {

                    @Override
                    public void onDoneAmount(String selectedAmount) {

                        amountString = selectedAmount.replaceAll("\\$", "");
                        Intent paymentIntent = new Intent(GiftCardPurchaseActivity.this, OrderPaymentActivity.class);
                        paymentIntent.putExtra("extra_order_authentication_status", true);
                        paymentIntent.putExtra("is_from_gift_card", true);

                        // A Store holding only the gift card default location id is registered on
                        // the shared OrderManager, with total, pick-up order type and default
                        // merchant, so the payment screen can read them from there.
                        Store selectedStore = new Store();
                        selectedStore.setStoreId(appConfig.getGiftCard().getDefaultLocation());
                        OrderManager.getOrderManagerInstance().setSelectedStore(selectedStore);

                        OrderTotal orderTotal = new OrderTotal();
                        // A total of 0.0 is used when the amount cannot be parsed.
                        orderTotal.setDisplayTotal(getDoubleAmount());
                        OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                        OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
                        OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
                        startActivityForResult(paymentIntent, PAYMENT_REQ_CODE);

                    }
                });
        // Cannot be dismissed by back press or outside touch.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Get double amount from string.
     *
     * @return double amount(if exception, returns 0.0)
     */
    private double getDoubleAmount() {

        try {
            // e.g. "25.50" gives 25.5; a null or non-numeric string throws, and the catch below
            // falls through to 0.0.
            return Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_REQ_CODE) {

            // A cancelled payment, or a result without extras, only shows a toast, and nothing is
            // sent.
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                // The payment screen supplies the finished request object under this key.
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                purchaseGiftCard();

            } else {
                Toast.makeText(this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CONFORMATION_REQ_CODE) {
            // The confirmation screen returning, with any result code, closes this screen too.
            finish();
        }
    }

    /**
     * Method to call gift card purchase API.
     */
    private void purchaseGiftCard() {

        // Offline, a no-internet alert is shown and no request is sent or queued.
        if (CommonUtils.isConnectionAvailable(this)) {

            // On the first call the service is not bound yet, so the branch below binds it and
            // onServiceConnected calls this method again; the progress dialog appears only on that
            // second pass.
            if (purchaseService != null) {

                try {
                    showProgressDialog();
                    purchaseService.purchaseGiftCard(purchaseRequest);

                } catch (IncentivioException e) {
                    // Only logged here.
                    Log.e(GiftCardPurchaseActivity.class.getName(), e.getErrorMessage());
                }

            } else {
                // bind service
                Intent purchaseServiceIntent = new Intent(this, GiftCardPurchaseService.class);
                bindService(purchaseServiceIntent, purchaseGiftCardConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    // ServiceConnection for the gift card purchase service
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
            // The binder is cast to the SDK's LocalBinder to get the service instance directly.
            purchaseService = ((LocalBinder<GiftCardPurchaseService>) iBinder).getService();

            if (purchaseService != null) {
                // The listener is registered before the retried call so the result callbacks reach
                // this activity.
                purchaseService.setGiftCardPurchaseListener(GiftCardPurchaseActivity.this);
                purchaseGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // A later purchaseGiftCard will bind again.
            purchaseService = null;
        }
    };

    @Override
    public void onGiftCardPurchaseSuccess(final GiftCardResponse response) {
        hideProgressDialog();

        if (response != null) {

            // A non-null card identifier is treated as success.
            if (response.getCardIdentifier() != null) {
                // launch success screen
                Intent confirmIntent = new Intent(this, GiftCardConfirmationActivity.class);

                // From the wallet, confirmation is opened for a result so this screen closes when
                // it returns; otherwise this screen finishes at once.
                if (isFromWallet) {
                    confirmIntent.putExtra(EXTRA_KEY_IS_FROM_WALLET, true);
                    startActivityForResult(confirmIntent, CONFORMATION_REQ_CODE);

                } else {
                    startActivity(confirmIntent);
                    finish();
                }

            } else {

                // Add-card flow closes quietly; the purchase flow shows a generic error.
                if (!isExistingCardAdded) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
                } else {
                    finish();
                }
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
        }

        // Cleared on every success path so the next request starts from the purchase-flow default.
        isExistingCardAdded = false;
    }

    @Override
    public void onGiftCardPurchaseError(final IncentivioException exception) {
        isExistingCardAdded = false;
        hideProgressDialog();
        // The exception supplies a localized description for the custom error alert.
        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getApplicationContext()), false);
    }

    @Override
    public void onClick(View view) {

        // Back arrow and close button both go through finish, so wallet result and animation
        // apply.
        if (view.getId() == R.id.action_bar_back_image_button || view.getId() == R.id.btn_close) {
            finish();

        } else if (view.getId() == R.id.btn_purchase) {
            showPurchaseAmountDialog();

        } else if (view.getId() == R.id.btn_add_card) {

            AddGiftCardFragment dialog = new AddGiftCardFragment();
            // The dialog shows under the same tag as the purchase amount dialog.
            dialog.setData(isDefaultGiftCard, new AddGiftCardFragment.GiftCardListener() {

                @Override
                public void onDoneCardNumber(String tokenizedCardNumber, boolean setDefault) {
                    // Set first so onGiftCardPurchaseSuccess treats a missing card identifier as a
                    // quiet finish.
                    isExistingCardAdded = true;
                    purchaseRequest = new GiftCardPurchaseRequest();
                    purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
                    // User details are taken from the app cache under "user_details_cache".
                    UserDetailsResponse userDetails = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                            .get("user_details_cache");
                    purchaseRequest.setUserId(userDetails.getUserId());
                    purchaseRequest.setLocationId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
                    purchaseRequest.setPaymentToken(tokenizedCardNumber);
                    // Fixed payment and source type strings for an added card.
                    purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
                    purchaseRequest.setSourceType("MOBILE");
                    purchaseRequest.setDefault(setDefault);
                    purchaseRequest.setLastFour(getLastFour(tokenizedCardNumber));
                    purchaseGiftCard();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), GiftCardPurchaseFragment.TAG);
        }
    }

    private String getLastFour(String tokenizedCardNumber) {
        // Last four characters of the token, e.g. "abcd1234" gives "1234"; a token shorter than
        // four characters throws StringIndexOutOfBoundsException.
        return tokenizedCardNumber.substring(tokenizedCardNumber.length() - 4);
    }

    /**
     * Method to show progress dialog.
     */
    private void showProgressDialog() {

        // The existing dialog is reused; the isShowing check below avoids showing it twice.
        if (progressDialog == null) {
            // create progress bar instance
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {

        // Skipped while finishing; the dialog is nulled only when it was showing, so the next show
        // builds a new one.
        if (!isFinishing()) {

            if (progressDialog != null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so the wallet result and back animation apply.
        finish();
    }

    @Override
    public void finish() {

        if (isFromWallet) {
            // Wallet callers get RESULT_OK whether or not a card was bought.
            setResult(Activity.RESULT_OK);
        }
        super.finish();
        // The back transition runs after super.finish.
        CommonUtils.makeScreenBackTransitionAnimation(GiftCardPurchaseActivity.this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen started from here gets the up transition.
        CommonUtils.makeScreenUpTransitionAnimation(GiftCardPurchaseActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(GiftCardPurchaseActivity.this);
    }
}
