/*
 * Runs the checkout payment step: it loads the customer's details, looks up a stored gift card,
 * asks the payment backend which provider values and payment modes apply, lets the user pick a way
 * to pay, and then either submits the payment or returns a gift card purchase request to its
 * caller. Control passes through bound SDK services whose listeners start the next step:
 * getUserDetails, then initPaymentConfigs and getGiftCard, then validateEmailAndPhoneNumber and
 * initializePaymentProcess, whose response picks a provider branch that opens a card screen,
 * Google Pay or a choice dialog. Results from those screens come back through onActivityResult
 * into one of the makeOrderPayment overloads, which build a MakePaymentRequest from OrderManager
 * state. Boolean fields shared between callbacks decide the payment type and what a dialog retry
 * re-runs. A service that is not yet bound is bound on first use, and its connection callback
 * resumes the flow.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties.PaymentMethod;
import com.ce.android.base.app.util.payment.googlepay.PaymentsUtil;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.OrderStatus;
import com.ce.sdk.domain.payment.PaymentConfig;
import com.ce.sdk.domain.payment.PaymentMode;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This screen handles the authentication process and the payment options (card payment through the configured payment provider, Google Pay, gift card, pay in store)
 */
@SuppressWarnings("all")
public class OrderPaymentActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GiftCardListener {
    /**
     * Result keys read back from the card entry screen (REQUEST_CODE_OTHER) in onActivityResult,
     * plus the launch flags read in onCreate; EXTRA_ORDER_PAYMENT_STATUS and EXTRA_KEY_REQ_OBJ are
     * written into this screen's own result for the caller.
     */
    public static final String EXTRA_PAYMENT_CARD_TOKEN = "extra_order_card_token";
    public static final String EXTRA_PAYMENT_METHOD_TYPE = "extra_order_payment_method_type";
    public static final String EXTRA_PAYMENT_CARD_EXP_DATE = "extra_order_exp_date";
    public static final String EXTRA_PAYMENT_ZIP_CODE = "extra_order_payment_zip_code";
    public static final String EXTRA_IS_ONETIME_PAYMENT = "extra_is_onetime_payment";
    public static final String EXTRA_ORDER_PAYMENT_STATUS = "extra_order_payment_status";
    public static final String EXTRA_IS_FROM_GIFT_CARD_SUCCESS = "is_from_gift_card_success";
    public static final String EXTRA_EXPIRATION_MONTH = "extra_expiration_month";
    public static final String EXTRA_EXPIRATION_YEAR = "extra_expiration_year";
    public static final String EXTRA_IS_FROM_GIFT_CARD = "is_from_gift_card";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";
    public static final String EXTRA_KEY_REQ_OBJ = "purchase_card_req_obj";
    /**
     * processVantivAuthentication keeps the PaymentConnector attribute only when it equals this
     * value, ignoring case; any other connector leaves vantivConnectorType null.
     */
    public static final String PAYMENT_CONNECTOR_VANTIV_OMNI_KEY = "vantiv-omni";
    public static final String PAYMENT_CONNECTOR_KEY = "PaymentConnector";
    private static final String TAG = OrderPaymentActivity.class.getSimpleName();
    /**
     * Attribute keys looked up in InitPaymentResponse.getAttributes(); each provider branch reads
     * only its own keys, and all the values are cast to String.
     */
    private static final String KEY_MORERIS_PUBLIC_KEY = "profileid";
    private static final String KEY_HEARTLAND_PUBLIC_KEY = "publickey";
    private static final String KEY_BRAIN_TREE_CLIENT_TOKEN = "CLIENT_TOKEN";
    private static final String KEY_ANDROID_PAY = "androidpayenabled";
    private static final String KEY_SPREEDLY_HTML_CONTENT = "hostedPaymentPageHtml";
    private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";
    private static final String KEY_MORERIS_URL = "url";
    private static final String CURRENCY_CODE_KEY = "currencycode";
    private static final String KEY_RISK_ENABLED = "RISK_ENABLED";
    private static final String KEY_RISK_STRATEGY = "RISK_STRATEGY";
    /**
     * Request codes that onActivityResult dispatches on by equality, so they must stay distinct; a
     * code it does not recognise falls to the final branch, which closes the screen.
     */
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    private static final int REQUEST_CODE_BRAIN_TREE = 27246;
    private static final int REQUEST_CODE_OTHER = 27247;
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE = 1025;
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE = 1026;
    private static final int CARD_TYPE_SELECTION_REQUEST_CODE = 1007;
    /**
     * Starts as the brand's default currency and is replaced by the "currencycode" attribute of
     * the init payment response when one is present; both Google Pay requests send it.
     */
    private String CURRENCY_CODE = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultCurrencyCode();
    /**
     * Both flags are reported to the caller in the result extras by onBackPressed and
     * sendSuccessResponse.
     */
    private boolean isAuthenticated = false;
    private boolean isPaymentSuccessful = false;
    private PaymentService paymentService = null;
    private ProgressDialog progressDialog = null;
    private CreateOrderService updateOrderService = null;
    /**
     * Error flags set by the failing step and cleared by its next success; the RETRY button of the
     * generic error dialog checks them in the order init payment, update order, make payment to
     * decide which step runs again.
     */
    private boolean isUpdateOrderError = false;
    private boolean isCreditBalanceError = false;
    private boolean isInitPaymentError = false;
    private boolean isMakePaymentError = false;
    /**
     * Holds the nonce from the Braintree drop-in or from Braintree Google Pay tokenization;
     * initializeMakePaymentOrderRequest puts it into every request, and the token-taking overloads
     * then overwrite it with their own token.
     */
    private String paymentNonce = null;
    /**
     * Provider values taken from the init payment response and held until the user picks a method
     * in the choice dialog, which passes them to the matching open...Activity method.
     */
    private String brainTreeClientToken = null;
    private String vantivTransactionId;
    private String vantivConnectorType;
    /**
     * Parsed from the "androidpayenabled" attribute by each provider branch; when true the
     * MONERIS, SPREEDLY and Braintree branches run the Google Pay readiness check before showing
     * the choice dialog.
     */
    private boolean isAndroidPayEnable = false;
    /**
     * Set only by the MONERIS branch when risk checks are enabled with the "3DS" strategy, and
     * forwarded to the card entry screen by openPaymentActivity.
     */
    private boolean is3DSecureEnable = false;
    private String is3DSecureUrl = null;
    private String heartLandPublicKey;
    private String monerisPublicKey;
    private String monerisUrl;
    private String spreedlyHtmlContent;
    /**
     * Created when Google Pay goes through Braintree; onActivityResult tokenizes the returned
     * PaymentData with it, and the nonce arrives at paymentMethodNonceCreatedListener.
     */
    private BraintreeFragment braintreeFragment = null;
    /**
     * Created lazily by isReadyToPayGooglePayNative; both Google Pay request methods load payment
     * data through it, so the readiness check has to run first.
     */
    private PaymentsClient mPaymentsClientGooglePayNative;
    /**
     * Record the path the user last took, so that remakeOrderPayment can reopen the same one after
     * a failed payment; isAndroidPaySelected with MONERIS or SPREEDLY also makes the payment type
     * GOOGLE_PAY.
     */
    private boolean isAndroidPaySelected = false;
    private boolean isBrainTreePaySelected = false;
    /**
     * The entry of the init payment response whose order type matches the current order; only its
     * first payment mode is consulted (NO_PAYMENT, PAYMENT_OPTIONAL).
     */
    private PaymentConfig paymentConfig = null;
    /**
     * When true, every makeOrderPayment path builds a GiftCardPurchaseRequest and returns it as
     * this screen's result instead of charging the order.
     */
    private boolean isFromGiftCard;
    private boolean isGiftCardSelected;
    /**
     * True only after user details with a non-blank first name, last name and phone were loaded;
     * while false, initPaymentConfigs sends the user to OrderAuthenticationActivity.
     */
    private boolean isUserDetailsFetched;
    private GiftCardService giftCardService;
    private UserManagementService userManagementService;
    /**
     * Built only for the MONERIS and SPREEDLY Google Pay paths, and only once, since both check
     * for null first.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * isPayLaterSelected and isOtherCarsSelected, like isGiftCardSelected, are cleared each time a
     * payment request is built, so each choice affects only the next request.
     */
    private boolean isFromGiftCardTopUpSuccess;
    private boolean isPayLaterSelected;
    private boolean isOtherCarsSelected;
    /**
     * Filled from the card type selection or card entry result; it is sent as the billing zip code
     * of later init payment requests and passed to PaymentWebViewActivity.
     */
    private String postalCode = null;
    /**
     * Registered on PaymentService before every makePayment call in this class. A response with a
     * success status stores the fulfil time, order number and location in OrderManager and closes
     * with RESULT_OK; any other status shows a CUSTOM_ERROR alert whose OK closes the screen.
     */
    private MakePaymentListener makePaymentListener = new MakePaymentListener() {
        /**
         * Invoked when Payment Service retrieves successful response.
         *
         * @param response - Response encapsulates the outcome of Payment service request.
         */
        @Override
        public void onMakePaymentServiceSuccess(MakePaymentResponse response) {
            Log.d(TAG, "Received Make Payment response:" + response);
            isMakePaymentError = false;
            stopProgressDialog();
            if (response != null) {
                // Both ORDER_SUCCESS and PAYMENT_SUCCESS count as a completed order.
                if (response.getOrderStatus() == OrderStatus.ORDER_SUCCESS || response.getOrderStatus() == OrderStatus.PAYMENT_SUCCESS) {
                    isPaymentSuccessful = true;
                    OrderManager.getOrderManagerInstance().setOrderFulfillTime(response.getOrderFulfillTime());
                    OrderManager.getOrderManagerInstance().setOrderNumber(response.getOrderNumber());
                    OrderManager.getOrderManagerInstance().setOrderLocation(response.getLocationName());
                    sendSuccessResponse();
                } else {
                    // With multi-language support, the message comes from the local ErrorMessages
                    // table, matched on the status name and the lowercased language code; an empty
                    // result or blank message falls back to the status value, and so does a
                    // SQLException.
                    if (SDKContext.getContextInstance().isMultiLanguageSupport()) {
                        ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(OrderPaymentActivity.this);
                        try {
                            QueryBuilder<ErrorMessages, Long> queryBuilder = errorMessageDb.getErrorMessagesDao().queryBuilder();
                            queryBuilder.where().eq("errorScenario", response.getOrderStatus().name()).and().
                                    eq("languageCode", SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                            if (queryBuilder.query() != null) {
                                List<ErrorMessages> errorMessageList = queryBuilder.query();
                                if (errorMessageList.size() > 0 && errorMessageList.get(0).getMessage() != null && !errorMessageList.get(0).getMessage().equals("")) {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessageList.get(0).getMessage());
                                } else {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, response.getOrderStatus().getValue());
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, response.getOrderStatus().getValue());
                        }

                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, response.getOrderStatus().getValue());
                    }
                }
            } else {
                // isMakePaymentError was cleared above, so RETRY on this generic error follows the
                // other flags and, with none set, re-runs validation and init payment.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        /**
         * Invoked when Payment Service request fails / errors out.
         *
         * @param exception - Exception that encapsulates the error scenario.
         */
        @Override
        public void onMakePaymentServiceError(IncentivioException exception) {
            // Checks run in a fixed order: order preparation, credit balance, order min/max, then
            // a readable server message; anything left over gets the generic error with its RETRY.
            Log.d(TAG, "[onMakePaymentServiceError]Exception Occurred:" + exception);
            isMakePaymentError = true;
            stopProgressDialog();
            if (CommonUtils.isOrderPreparationError(exception)) {
                // Uses orderPrepErrorAlertDialogListener, whose OK leads back to time selection
                // instead of just closing this screen.
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderPaymentActivity.this));
            } else if (CommonUtils.isCreditBalanceError(exception)) {
                // The flag makes the same OK handler re-run initPaymentConfigs instead of leaving
                // the screen.
                isCreditBalanceError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderPaymentActivity.this));
            } else if (CommonUtils.isOrderMinMaxError(exception)) {
                String message;
                // The message comes from the selected store's delivery limits for delivery orders
                // and from its pickup limits otherwise.
                if (OrderManager.getOrderManagerInstance().getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)) {
                    message = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance()
                                    .getSelectedStore().getDeliveryOrderValueLimits().getDisplayMessage(),
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                } else {
                    message = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance()
                                    .getSelectedStore().getPickupOrderValueLimits().getDisplayMessage(),
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                }
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);

            } else if (exception != null && exception.getErrorMessage() != null && !exception.getErrorMessage().equals("") && exception.getErrorDescription(OrderPaymentActivity.this) != null && !exception.getErrorDescription(OrderPaymentActivity.this).equals("")
                    && !exception.getErrorDescription(OrderPaymentActivity.this).equals("ERROR")) {
                if (exception.getStatusCode() == 1003) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderPaymentActivity.this));
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };
    /**
     * Receives Braintree nonces after Google Pay tokenization; only GooglePaymentCardNonce is
     * used, stored in paymentNonce and sent by the no-argument makeOrderPayment. Other nonce types
     * are ignored.
     */
    private PaymentMethodNonceCreatedListener paymentMethodNonceCreatedListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            if (paymentMethodNonce instanceof GooglePaymentCardNonce) {
                GooglePaymentCardNonce googlePaymentCardNonce = (GooglePaymentCardNonce) paymentMethodNonce;
                paymentNonce = googlePaymentCardNonce.getNonce();
                makeOrderPayment();
            }
        }
    };
    /**
     * Receives the init payment response and decides how the user pays: no payment, gift card
     * top-up confirmation, zero total, or one of the provider branches chosen by the brand's
     * payment method.
     */
    private InitPaymentListener initPaymentListener = new InitPaymentListener() {
        /**
         * Invoked when Payment Config Service retrieves successful response.
         *
         * @param response - Response encapsulates the outcome of Config request.
         */
        @Override
        public void onInitPaymentServiceSuccess(InitPaymentResponse response) {
            Log.d(TAG, "Received Payment response:" + response);
            isInitPaymentError = false;
            stopProgressDialog();
            if (response != null) {
                // Replaces the currency only when the attribute exists and is non-null, so a
                // missing key keeps the brand default.
                if (response.getAttributes() != null && response.getAttributes().containsKey(CURRENCY_CODE_KEY) &&
                        response.getAttributes().get(CURRENCY_CODE_KEY) != null) {
                    CURRENCY_CODE = (String) response.getAttributes().get(CURRENCY_CODE_KEY);
                }
                if (response.getPaymentConfigs() != null) {
                    // Matches the enum name of the config's order type against OrderManager's
                    // order type string; the first match wins, and with no match paymentConfig
                    // keeps its earlier value.
                    for (PaymentConfig config : response.getPaymentConfigs()) {
                        if (config.getOrderType().name().equals(OrderManager.getOrderManagerInstance().getOrderType().toString()
                        )) {
                            paymentConfig = config;
                            break;
                        }
                    }
                }
                // Order of checks matters: a NO_PAYMENT first mode submits at once even for a
                // top-up, and a display total of exactly 0.0 submits without a card, giving
                // PAYMENT_SKIPPED unless another flag is set.
                if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0 && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT) {
                    makeOrderPayment();
                } else if (isFromGiftCardTopUpSuccess) {
                    showGiftCardPaymentConfirmationAlert();
                } else if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0.0) {
                    makeOrderPayment();
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                        PaymentMethod.HEARTLAND.ordinal()) {
                    processHeartLandAuthentication(response);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                        PaymentMethod.MONERIS.ordinal()) {
                    processMonerisAuthentication(response);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                        PaymentMethod.VANTIV.ordinal()) {
                    processVantivAuthentication(response);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                        PaymentMethod.SPREEDLY.ordinal()) {
                    procesSspreedlyAuthentication(response);
                } else {
                    processBrainTreeAuthentication(response);
                }

            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        /**
         * Invoked when Payment Config Service request fails / errors out.
         *
         * @param exception - Exception that encapsulates the error scenario.
         */
        @Override
        public void onInitPaymentServiceError(IncentivioException exception) {
            // The flag makes RETRY call validateEmailAndPhoneNumber, which sends the init request
            // again.
            Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + exception);
            isInitPaymentError = true;
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };
    /**
     * Handles the buttons of every dialog this screen shows with this listener, keyed by dialog
     * type and then by button.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
            switch (type) {
                // Dismissing a generic error leaves the screen with RESULT_CANCELED via
                // onBackPressed.
                case GENERIC_ERROR:
                    switch (event) {
                        case DISMISS:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            onBackPressed();
                            break;

                        // Retry precedence: init payment error, then update order error, then make
                        // payment error; with no flag set it starts again from validation.
                        case RETRY:
                            Log.d(TAG, "Custom Alert Dialog retry clicked.");
                            if (isInitPaymentError) {
                                validateEmailAndPhoneNumber();
                            } else if (isUpdateOrderError) {
                                updateOrder();
                            } else if (isMakePaymentError) {
                                // When the config asks for no payment the request is simply
                                // resent; otherwise remakeOrderPayment reopens the method the user
                                // chose before.
                                if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0 && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT) {
                                    makeOrderPayment();
                                } else {
                                    remakeOrderPayment();
                                }
                            } else {
                                validateEmailAndPhoneNumber();
                            }
                            break;

                        default:
                    }
                    break;

                // Shown from the Google Pay readiness check. GOOGLE_PAY with BRAINTREE goes
                // through Braintree tokenization; every other provider uses the native Google Pay
                // request.
                case CHOOSE_PAYMENT_METHOD:
                    switch (event) {
                        case GOOGLE_PAY:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.BRAINTREE.ordinal()) {
                                sendPaymentRequestAndroidPayBraintree();
                            } else {
                                sendPaymentRequestAndroidPayNative();
                            }
                            break;

                        // Opens the card entry for the brand's provider with the values kept from
                        // the init payment response; an empty value there shows the generic error
                        // instead.
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            break;
                        // The flag makes initializeMakePaymentOrderRequest send payment type
                        // NO_PAYMENT.
                        case PAY_IN_STORE:
                            isPayLaterSelected = true;
                            makeOrderPayment();
                            break;
                        case MY_CARD:
                            showGiftCardPaymentConfirmationAlert();
                            break;
                        // The flag is set before opening so that BRAINTREE opens the generic card
                        // screen instead of the drop-in, the card screen receives
                        // extra_other_gift_card, and the request type becomes GIFT_CARD.
                        case OTHER_CARD:
                            isOtherCarsSelected = true;
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            break;

                        case CANCEL:
                            OrderPaymentActivity.this.onBackPressed();
                            break;
                        default:
                    }
                    break;

                // Same choices as above minus Google Pay; provider branches show this dialog when
                // Google Pay is disabled and in-store payment or gift cards are available.
                case CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY:
                    switch (event) {
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            break;
                        case PAY_IN_STORE:
                            isPayLaterSelected = true;
                            makeOrderPayment();
                            break;
                        case MY_CARD:
                            showGiftCardPaymentConfirmationAlert();
                            break;
                        case OTHER_CARD:
                            isOtherCarsSelected = true;
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                                    PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            break;
                        case CANCEL:
                            OrderPaymentActivity.this.onBackPressed();
                            break;
                        default:
                    }
                    break;

                // CUSTOM_ERROR covers server messages and invalid email or phone; OK leaves the
                // screen.
                case CUSTOM_ERROR:
                    switch (event) {
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            OrderPaymentActivity.this.onBackPressed();
                            break;

                        default:
                    }
                    break;
            }
        }
    };
    /**
     * Used for order preparation and credit balance errors from makePayment.
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
            switch (type) {
                case CUSTOM_ERROR:
                    switch (event) {
                        case OK:
                            // The flag is cleared first, so a second OK after another failure
                            // takes the normal path.
                            if (isCreditBalanceError) {
                                isCreditBalanceError = false;
                                initPaymentConfigs();
                            } else {
                                Log.d(TAG, "Custom Alert Dialog dismissed.");
                                PresetOrderConfig presetOrderConfig = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
                                // Easy orders with a FIXED or TODAY date and a fixed time go back
                                // to EasyCodeActivity with CLEAR_TOP; other orders open
                                // OrdersTabActivity with flags asking for a new pickup time and
                                // the selected store.
                                if (OrderManager.getOrderManagerInstance().isEasyOrder() && presetOrderConfig != null &&
                                        (presetOrderConfig.getDateSelectionMode().equals("FIXED") ||
                                                presetOrderConfig.getDateSelectionMode().equals("TODAY")) &&
                                                presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.toString())) {
                                    Intent intent = new Intent(OrderPaymentActivity.this, EasyCodeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(OrderPaymentActivity.this, OrdersTabActivity.class);
                                    intent.putExtra("intent_extra_order_prep_error", true);
                                    intent.putExtra("intent_extra_change_pickup_time", true);
                                    intent.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            break;

                        default:
                    }
                    break;
            }
        }
    };
    /**
     * Once PaymentService is bound, validation and init payment run again; a bind started from
     * makeOrderPayment therefore restarts at init payment rather than resending the payment.
     */
    private ServiceConnection paymentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            paymentService = ((LocalBinder<PaymentService>) service).getService();
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
            }
            validateEmailAndPhoneNumber();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            paymentService = null;
        }
    };
    /**
     * A response with an order id continues to validation and init payment; a missing response or
     * id shows the generic error.
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse response) {
            isUpdateOrderError = false;
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);

            if (response != null && response.getOrderId() != null) {
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + response.getOrderId());
                validateEmailAndPhoneNumber();
            } else {
                Log.d(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException ex) {
            // The flag makes RETRY call updateOrder again.
            isUpdateOrderError = true;
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + ex.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };
    /**
     * Runs updateOrder as soon as CreateOrderService is bound.
     */
    private ServiceConnection updateOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            updateOrderService = ((LocalBinder<CreateOrderService>) service).getService();
            if (updateOrderService != null) {
                updateOrderService.setOrderCreationListener(orderCreationListener);
                updateOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            updateOrderService = null;
        }
    };
    /**
     * Complete user details become the OrderManager customer and set isUserDetailsFetched; on
     * error or incomplete details the flag stays false, so initPaymentConfigs sends the user to
     * authentication.
     */
    private UserManagementListener userManagementListener = new UserManagementListener() {
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
            if (isUserDetailsAvailable(userDetailsResponse)) {
                isUserDetailsFetched = true;
                Customer customer = new Customer();
                customer.setEmail(userDetailsResponse.getEmail());
                customer.setFirstName(userDetailsResponse.getFirstName());
                customer.setLastName(userDetailsResponse.getLastName());
                customer.setPhone(userDetailsResponse.getPhoneNumber());
                customer.setCustomerId(userDetailsResponse.getUserId());
                OrderManager.getOrderManagerInstance().setCustomer(customer);
            }
            initPaymentConfigs();
        }

        @Override
        public void onGetUserDetailsError(IncentivioException exception) {
            initPaymentConfigs();
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
            // No operation needed
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException exception) {
            // No operation needed
        }
    };
    /**
     * The bind started by getUserDetails ends here, which registers the listener and fetches the
     * details.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                getUserDetails();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            userManagementService = null;
        }
    };
    /**
     * This activity itself is the gift card listener; once bound, the lookup runs again.
     */
    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            giftCardService = ((LocalBinder<GiftCardService>) service).getService();
            if (giftCardService != null) {
                giftCardService.setGiftCardListener(OrderPaymentActivity.this);
                getGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            giftCardService = null;
        }
    };

    /**
     * Retries the last chosen path: Google Pay first, then the Braintree drop-in; otherwise the
     * choice dialog is shown again, with or without Google Pay.
     */
    private void remakeOrderPayment() {
        if (isAndroidPaySelected) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() ==
                    PaymentMethod.BRAINTREE.ordinal()) {
                sendPaymentRequestAndroidPayBraintree();
            } else {
                sendPaymentRequestAndroidPayNative();
            }
        } else if (isBrainTreePaySelected) {
            openBrainTreeActivity();
        } else if (isAndroidPayEnable) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD,
                    null, false, false, isInStorePayEnabled(), isFromGiftCard);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                    null, false, false, isInStorePayEnabled(), isFromGiftCard);
        }
    }

    /**
     * For another card the generic card screen opens with no key. Otherwise the drop-in needs the
     * client token, vaults cards, disables every wallet option and shows the display total, for
     * example 12.5 as "$12.50".
     */
    private void openBrainTreeActivity() {
        if (isOtherCarsSelected) {
            openPaymentActivity(null, null, null, PaymentMethod.BRAINTREE);
        } else {
            if (brainTreeClientToken != null && !brainTreeClientToken.equals("")) {
                isBrainTreePaySelected = true;
                isAndroidPaySelected = false;
                DropInRequest dropInRequest = new DropInRequest();
                dropInRequest.clientToken(brainTreeClientToken);
                dropInRequest.vaultManager(true);
                dropInRequest.disableAndroidPay();
                dropInRequest.disablePayPal();
                dropInRequest.disableVenmo();
                dropInRequest.disableGooglePayment();
                dropInRequest.amount(String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
                startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAIN_TREE);
            } else {
                Log.d(TAG, "Client Token:" + brainTreeClientToken);
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    /**
     * The public key is required; the URL is passed as the payment URL of the card screen.
     */
    private void openMonerisActivity() {
        if (monerisPublicKey != null && !monerisPublicKey.equals("")) {
            openPaymentActivity(monerisPublicKey, null, monerisUrl, PaymentMethod.MONERIS);
        } else {
            Log.d(TAG, "Moneris public key:" + monerisPublicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The public key is passed as the payment key; without one the generic error is shown.
     */
    private void openHeatLandActivity(String publicKey) {
        if (publicKey != null && !publicKey.equals("")) {
            openPaymentActivity(publicKey, null, null, PaymentMethod.HEARTLAND);
        } else {
            Log.d(TAG, "Heartland public key:" + publicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The hosted page HTML is passed as the payment key, so the card screen receives it in
     * extra_payment_key.
     */
    private void openSpreedlyActivity(String htmlContent) {
        if (htmlContent != null && !htmlContent.equals("")) {
            openPaymentActivity(htmlContent, null, null, PaymentMethod.SPREEDLY);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The transaction value comes from the "HostedpaymentUrl" attribute; without it the generic
     * error is shown.
     */
    private void openVantivActivity(String transactionId, String connectorType) {
        if (transactionId != null && !transactionId.equals("")) {
            // The card type comes first; its result opens the card screen.
            openCardTypeSelectionActivity(transactionId, connectorType, null, PaymentMethod.VANTIV);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * With a signed-in session the card screen is CreditCardPaymentActivity; a guest with VANTIV
     * gets PaymentWebViewActivity with the postal code, other guests AddCreditCardActivity. Its
     * result arrives under REQUEST_CODE_OTHER.
     */
    private void openPaymentActivity(String paymentKey, String vantivType, String paymentUrl, PaymentMethod method) {
        Intent intent;
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            intent = new Intent(OrderPaymentActivity.this, CreditCardPaymentActivity.class);
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.VANTIV) {
                intent = new Intent(OrderPaymentActivity.this, PaymentWebViewActivity.class);
                intent.putExtra("postal_code", postalCode);
            } else {
                intent = new Intent(OrderPaymentActivity.this, AddCreditCardActivity.class);
            }

        }
        // A display total of 12.5 becomes "$12.50" with two decimals in the app's locale.
        intent.putExtra("extra_amount", String.format(CommonUtils.getLocale(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        intent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        intent.putExtra("extra_payment_key", paymentKey);
        intent.putExtra("extra_payment_url", paymentUrl);
        intent.putExtra("extra_payment_method", method.name());
        intent.putExtra("extra_payment_vantiv_type", vantivType);
        intent.putExtra("extra_payment_secure_enable", is3DSecureEnable);
        intent.putExtra("extra_payment_secure_url", is3DSecureUrl);
        intent.putExtra("extra_other_gift_card", isOtherCarsSelected);
        startActivityForResult(intent, REQUEST_CODE_OTHER);
    }

    /**
     * Its RESULT_OK goes to onActivityResult, which reads the postal code and opens the card
     * screen with the stored vantivTransactionId and vantivConnectorType, not with these
     * arguments.
     */
    private void openCardTypeSelectionActivity(String paymentKey, String vantivType, String paymentUrl, PaymentMethod method) {
        Intent intent = new Intent(OrderPaymentActivity.this, CardTypeSelectionActivity.class);
        intent.putExtra("extra_amount", String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        intent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        intent.putExtra("extra_payment_key", paymentKey);
        intent.putExtra("extra_payment_url", paymentUrl);
        intent.putExtra("extra_payment_method", method.name());
        intent.putExtra("extra_payment_vantiv_type", vantivType);
        startActivityForResult(intent, CARD_TYPE_SELECTION_REQUEST_CODE);
    }

    /**
     * Starts the payment chain with getUserDetails; each later step is started from a service or
     * screen callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getIntent().getExtras() != null) {
            // The gift card flags come from the launching intent. The top-up flag is cleared
            // once the user asks for other payment options.
            isFromGiftCard = getIntent().getExtras().getBoolean(EXTRA_IS_FROM_GIFT_CARD, false);
            isFromGiftCardTopUpSuccess = getIntent().getExtras().getBoolean(EXTRA_IS_FROM_GIFT_CARD_SUCCESS, false);
        }
        getUserDetails();
    }

    /**
     * Offline, the details are skipped and initPaymentConfigs runs, which opens authentication
     * because no details were fetched. Without a bound service it binds, and the connection calls
     * back here.
     */
    private void getUserDetails() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try {
                    showProgressDialog();
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException exception) {
                    initPaymentConfigs();
                }

            } else {
                Intent serviceIntent = new Intent(getApplicationContext(), UserManagementService.class);
                bindService(serviceIntent, userManagementServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            initPaymentConfigs();
        }
    }

    /**
     * Email is not required here; a blank or whitespace-only first name, last name or phone counts
     * as missing, so a first name of "  " returns false.
     */
    private boolean isUserDetailsAvailable(UserDetailsResponse userDetailsResponse) {
        boolean isUserDetailsAvailable = false;
        if (userDetailsResponse != null) {
            if (userDetailsResponse.getLastName() != null
                    && !userDetailsResponse.getLastName().trim().equalsIgnoreCase("")
                    && userDetailsResponse.getFirstName() != null
                    && !userDetailsResponse.getFirstName().trim().equalsIgnoreCase("")
                    && userDetailsResponse.getPhoneNumber() != null
                    && !userDetailsResponse.getPhoneNumber().trim().equalsIgnoreCase("")) {
                isUserDetailsAvailable = true;
            }
        }
        return isUserDetailsAvailable;
    }


    /**
     * With fetched details, an unknown default gift card is looked up first, and its callback
     * marks the user authenticated and validates; a known card skips the lookup. Otherwise
     * OrderAuthenticationActivity opens, told whether a session exists.
     */
    private void initPaymentConfigs() {
        if (isUserDetailsFetched) {
            if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() == null) {
                getGiftCard();
            } else {
                isAuthenticated = true;
                validateEmailAndPhoneNumber();
            }
        } else {
            Intent intent = new Intent(OrderPaymentActivity.this, OrderAuthenticationActivity.class);
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                intent.putExtra("extra_order_authentication_status", true);
            } else {
                intent.putExtra("extra_order_authentication_status", false);
            }
            startActivityForResult(intent, ORDER_AUTH_REQ_CODE);
        }
    }

    /**
     * Each unbind has its own try because unbindService throws IllegalArgumentException for a
     * connection that was never bound, and any of the four may not have been bound.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(paymentServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        try {
            unbindService(updateOrderServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        try {
            unbindService(giftCardConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        try {
            unbindService(userManagementServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The result code is RESULT_CANCELED, with the authentication and payment flags in the extras
     * for the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_order_authentication_status", isAuthenticated);
        intent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Routes every screen this activity started by request code; a cancel from card entry, drop-in
     * or Google Pay shows a toast and leaves with RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
        // A successful authentication continues with validation and init payment.
        if (requestCode == ORDER_AUTH_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.v(TAG, "Authentication Success.");
                isAuthenticated = true;
                validateEmailAndPhoneNumber();
            } else {
                Log.v(TAG, "User canceled the authentication status.");
                Toast.makeText(OrderPaymentActivity.this, getResources().getText(R.string.order_authentication_process_canceled), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_BRAIN_TREE) {
            if (resultCode == RESULT_OK) {
                // The drop-in nonce is stored in paymentNonce and sent by the no-argument
                // makeOrderPayment.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                Log.d(TAG, "Received Payment Nonce [OBJ]:" + paymentMethodNonce.toString());
                paymentNonce = paymentMethodNonce.getNonce();
                Log.d(TAG, "Received Payment Nonce [Value]:" + paymentNonce);
                makeOrderPayment();
            } else {
                Log.v(TAG, "Received Error");
                Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_OTHER) {
            if (resultCode == RESULT_OK) {
                String paymentToken = data.getStringExtra(EXTRA_PAYMENT_CARD_TOKEN);
                String paymentMethodType = data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE);
                String zipCode = data.getStringExtra(EXTRA_PAYMENT_ZIP_CODE);
                String cardType = data.getStringExtra(EXTRA_CARD_TYPE);
                // -1 marks a missing expiration year or month; the eight-argument makeOrderPayment
                // leaves those fields unset when they are negative.
                int expirationYear = data.getIntExtra(EXTRA_EXPIRATION_YEAR, -1);
                int expirationMonth = data.getIntExtra(EXTRA_EXPIRATION_MONTH, -1);
                boolean isOneTimePayment = data.getBooleanExtra(EXTRA_IS_ONETIME_PAYMENT, false);
                // Kept so that a later init payment request carries it as the billing zip code.
                postalCode = data.getStringExtra("postal_code");
                String riskId = data.getStringExtra("riskTransactionId");
                makeOrderPayment(paymentToken, cardType, expirationYear, expirationMonth, isOneTimePayment, paymentMethodType, zipCode, riskId);
            } else {
                Log.v(TAG, "Received Error");
                Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE) { //Google pay native
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    String token = PaymentsUtil.getPaymentToken(paymentData);
                    if (token != null && !token.isEmpty()) {
                        makeOrderPayment(token);
                    } else {
                        Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // Log the status for debugging.
                    // Generally there is no need to show an error to the user as the Google Payment API will do that.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Log.e(TAG, "Google pay error::Status:" + status);
                    onBackPressed();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "Google pay :: RESULT_CANCELED");
                    Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    onBackPressed();
                    break;
            }

        } else if (requestCode == LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    // Resolve the task with a Braintree GooglePaymentNonce and observe the result
                    GooglePayment.tokenize(braintreeFragment, paymentData);
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // Log the status for debugging.
                    // Generally there is no need to show an error to the user as the Google Payment API will do that.
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Log.e(TAG, "Google pay error::Status:" + status);
                    onBackPressed();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Google pay :: RESULT_CANCELED");
                    onBackPressed();
                    break;
            }
        } else if (requestCode == CARD_TYPE_SELECTION_REQUEST_CODE && resultCode == RESULT_OK) {
            // An Amex card brings a postal code, which the Vantiv card screen receives.
            postalCode = data.getStringExtra(CardTypeSelectionActivity.POSTAL_CODE_KEY);
            openPaymentActivity(vantivTransactionId, vantivConnectorType, null, PaymentMethod.VANTIV);
        } else {
            // Unknown request codes, and a cancelled card type selection, close the screen.
            Log.d(TAG, "Received RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
            onBackPressed();
        }
    }

    /**
     * Sends the current order as OPEN through CreateOrderService; success continues with
     * validation. Offline sets the flag and shows NO_INTERNET; without a bound service it binds,
     * and the connection calls this again.
     */
    private void updateOrder() {
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (updateOrderService != null) {
                try {
                    updateOrderService.setOrderCreationListener(orderCreationListener);
                    updateOrderService.createOrder(initializeUpdateOrderRequest());
                    showProgressDialog();
                } catch (IncentivioException ex) {
                    Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
                    isUpdateOrderError = true;
                    ex.printStackTrace();
                }
            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, CreateOrderService.class);
                bindService(serviceIntent, updateOrderServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isUpdateOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the order from OrderManager state; delivery details are added only for delivery
     * orders, with null instructions sent as an empty string.
     */
    private Order initializeUpdateOrderRequest() {
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        Order order = new Order();
        order.setOrderId(orderManager.getOrderID());
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(orderManager.getSelectedStore().getStoreId());
        order.setOrderType(orderManager.getOrderType().toString());
        order.setRequestedFulfillTime(orderManager.getRequestedFulFillTime());
        order.setStatus(com.ce.sdk.domain.order.OrderStatus.OPEN);

        if (orderManager.getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            String deliveryInstructions = "";
            if (orderManager.getDeliveryInstructions() != null) {
                deliveryInstructions = orderManager.getDeliveryInstructions();
            }
            DeliveryInfo delivery = new DeliveryInfo();
            delivery.setDeliveryInstructions(deliveryInstructions);
            delivery.setDeliveryAddress(orderManager.getAddress());
            order.setDelivery(delivery);
        }
        order.setCustomer(orderManager.getCustomer());
        return order;
    }

    /**
     * OK pays with the stored default gift card, passing its payment instrument id as the token;
     * this needs OrderManager to hold a default gift card.
     */
    private void showGiftCardPaymentConfirmationAlert() {
        CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
                        if (event == CustomAlertDialog.ButtonEvent.OK) {
                            isGiftCardSelected = true;
                            OrderPaymentActivity.this.makeOrderPayment(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());

                        } else if (event == CustomAlertDialog.ButtonEvent.OTHER_PAYMENT_OPTIONS) {
                            // The gift card dialog is not dismissed here. Choosing other payment
                            // options re-runs the lookup and then validation, and the top-up
                            // flag is cleared so that the payment choice is offered this time.
                            isFromGiftCardTopUpSuccess = false;
                            initPaymentConfigs();
                        } else if (event == CustomAlertDialog.ButtonEvent.TOP_UP_GIFT_CARD) {
                            Intent intent = getIntent();
                            // Result code 1 asks the caller to open the gift card top-up
                            setResult(1, intent);
                            finish();
                        } else {
                            onBackPressed();
                        }
                    }
                }, CustomAlertDialog.CustomAlertDialogType.GIFT_CARD_PAY,
                null, false);
    }

    /**
     * Returns the purchase request to the caller with RESULT_OK on the launching intent instead of
     * paying here. The amount is the display total times 1000, truncated, so 12.5 becomes "12500";
     * GOOGLE_PAY is used only when Google Pay was chosen with MONERIS or SPREEDLY.
     */
    private void navigateToGiftCardView(String token) {
        GiftCardPurchaseRequest giftCardPurchaseRequest = new GiftCardPurchaseRequest();
        giftCardPurchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
        giftCardPurchaseRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        giftCardPurchaseRequest.setAmount(String.valueOf((int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000)));
        if (isAndroidPayEnable && isAndroidPaySelected && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.MONERIS ||
                IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.SPREEDLY)) {
            giftCardPurchaseRequest.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            giftCardPurchaseRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }
        giftCardPurchaseRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        giftCardPurchaseRequest.setPaymentToken(token);
        giftCardPurchaseRequest.setSourceType("MOBILE");
        Intent intent = getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ, giftCardPurchaseRequest);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Like the one-token overload, plus the card details from card entry; the risk transaction id
     * is added only when non-empty.
     */
    private void navigateToGiftCardView(String paymentToken, String cardType, int expirationYear, int expirationMonth, boolean isOneTimePayment, String paymentMethodType, String zipCode, String riskTransactionId) {
        GiftCardPurchaseRequest giftCardPurchaseRequest = new GiftCardPurchaseRequest();
        giftCardPurchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
        giftCardPurchaseRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        giftCardPurchaseRequest.setAmount(String.valueOf((int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000)));
        giftCardPurchaseRequest.setExpirationYear(expirationYear);
        giftCardPurchaseRequest.setExpirationMonth(expirationMonth);
        if (isAndroidPayEnable && isAndroidPaySelected && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.MONERIS ||
                IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.SPREEDLY)) {
            giftCardPurchaseRequest.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            giftCardPurchaseRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }

        giftCardPurchaseRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        giftCardPurchaseRequest.setPaymentToken(paymentToken);
        giftCardPurchaseRequest.setCardType(cardType);
        giftCardPurchaseRequest.setSourceType("MOBILE");
        giftCardPurchaseRequest.setPaymentMethodType(paymentMethodType);
        giftCardPurchaseRequest.setZipCode(zipCode);
        giftCardPurchaseRequest.setOneTimeTransaction(isOneTimePayment);
        if (riskTransactionId != null && !riskTransactionId.isEmpty()) {
            Map<String, String> additionalAttributes = new HashMap<>();
            additionalAttributes.put("RISK_TX_ID", riskTransactionId);
            giftCardPurchaseRequest.setAdditionalAttributes(additionalAttributes);
        }
        Intent intent = getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ, giftCardPurchaseRequest);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used by native Google Pay and the stored gift card, and sends the given token. Without a
     * bound PaymentService it binds, and the connection restarts from validation instead of
     * sending this token.
     */
    private void makeOrderPayment(String paymentToken) {
        if (isFromGiftCard) {
            navigateToGiftCardView(paymentToken);
        } else if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                try {
                    paymentService.setMakePaymentListener(makePaymentListener);
                    MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(paymentToken);
                    paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    showProgressDialog();
                } catch (IncentivioException ex) {
                    Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
                    isMakePaymentError = true;
                    ex.printStackTrace();
                }

            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                bindService(serviceIntent, paymentServiceConnection, BIND_AUTO_CREATE);
            }

        } else {
            isMakePaymentError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Optional card fields are copied only when present: non-null strings, and expiration values
     * above -1.
     */
    private void makeOrderPayment(String paymentToken, String cardType, int expirationYear, int expirationMonth, boolean isOneTimePayment, String paymentMethodType, String zipCode, String riskTransactionId) {
        if (isFromGiftCard) {
            navigateToGiftCardView(paymentToken, cardType, expirationYear, expirationMonth, isOneTimePayment, paymentMethodType, zipCode, riskTransactionId);
        } else if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                try {
                    paymentService.setMakePaymentListener(makePaymentListener);
                    MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(paymentToken);
                    if (cardType != null) {
                        request.setCardType(cardType);
                    }
                    if (expirationYear > -1) {
                        request.setExpirationYear(expirationYear);
                    }
                    if (expirationMonth > -1) {
                        request.setExpirationMonth(expirationMonth);
                    }
                    if (paymentMethodType != null) {
                        request.setPaymentMethodType(paymentMethodType);
                    }

                    if (zipCode != null) {
                        request.setZipCode(zipCode);
                    }
                    if (riskTransactionId != null && !riskTransactionId.isEmpty()) {
                        Map<String, String> additionalAttributes = new HashMap<>();
                        additionalAttributes.put("RISK_TX_ID", riskTransactionId);
                        request.setAdditionalAttributes(additionalAttributes);
                    }
                    request.setIsOneTimeTransaction(isOneTimePayment);
                    paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    showProgressDialog();
                } catch (IncentivioException ex) {
                    Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
                    isMakePaymentError = true;
                    ex.printStackTrace();
                }

            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                bindService(serviceIntent, paymentServiceConnection, BIND_AUTO_CREATE);
            }

        } else {
            isMakePaymentError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends paymentNonce, which is null unless a Braintree flow set it; used for no-payment,
     * zero-total and pay-in-store orders and after Braintree nonces.
     */
    private void makeOrderPayment() {
        if (isFromGiftCard) {
            navigateToGiftCardView(paymentNonce);
        } else if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                try {
                    paymentService.setMakePaymentListener(makePaymentListener);
                    paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID(),
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    showProgressDialog();
                } catch (IncentivioException ex) {
                    Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
                    isMakePaymentError = true;
                    ex.printStackTrace();
                }

            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                bindService(serviceIntent, paymentServiceConnection, BIND_AUTO_CREATE);
            }

        } else {
            isMakePaymentError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Needs a Customer in OrderManager, since its fields are read directly. The payment mode is
     * the config's first mode, and the payment type follows a fixed order: NO_PAYMENT mode, Google
     * Pay with MONERIS or SPREEDLY, pay in store, gift card or other card, zero total, card not
     * present.
     */
    private MakePaymentRequest initializeMakePaymentOrderRequest() {
        MakePaymentRequest request = new MakePaymentRequest();
        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();
        request.setFirstName(customer.getFirstName());
        request.setLastName(customer.getLastName());
        request.setEmail(customer.getEmail());
        request.setPhone(customer.getPhone());
        request.setAmount(OrderManager.getOrderManagerInstance().getTotalAmount());
        request.setGratuity(OrderManager.getOrderManagerInstance().getTipAmount());
        request.setSourceType("MOBILE");
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            request.setDeliveryInstructions(OrderManager.getOrderManagerInstance().getDeliveryInstructions());
            if (AppConfigs.showOrderNote()) {
                request.setOrderNote(OrderManager.getOrderManagerInstance().getOrderNote());
            }

        } else {
            // For pickup with dine-in shown and an option set, the note starts with the option, so
            // option X and note Y give "X, Y".
            if (AppConfigs.showDineIn() && OrderManager.getOrderManagerInstance().getPickUpOrderOption() != null) {
                if (AppConfigs.showOrderNote()) {
                    request.setOrderNote(OrderManager.getOrderManagerInstance().getPickUpOrderOption() + ", " + OrderManager.getOrderManagerInstance().getOrderNote());
                } else {
                    request.setOrderNote(OrderManager.getOrderManagerInstance().getPickUpOrderOption());
                }

            } else if (AppConfigs.showOrderNote()) {
                request.setOrderNote(OrderManager.getOrderManagerInstance().getOrderNote());
            }
        }
        if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0) {
            request.setPaymentMode(paymentConfig.getPaymentModes().get(0));
        }

        if (request.getPaymentMode() != null && request.getPaymentMode() == PaymentMode.NO_PAYMENT) {
            request.setPaymentType(PaymentType.NO_PAYMENT);
        } else if (isAndroidPaySelected && isAndroidPayEnable && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.MONERIS ||
                IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == PaymentMethod.SPREEDLY)) {
            request.setPaymentType(PaymentType.GOOGLE_PAY);
        } else if (isPayLaterSelected) {
            request.setPaymentType(PaymentType.NO_PAYMENT);
        } else if (isGiftCardSelected || isOtherCarsSelected) {
            request.setPaymentType(PaymentType.GIFT_CARD);
        } else {
            // An order whose display total is exactly 0 is marked PAYMENT_SKIPPED.
            if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0) {
                request.setPaymentType(PaymentType.PAYMENT_SKIPPED);
            } else {
                request.setPaymentType(PaymentType.CARD_NOT_PRESENT);
            }
        }
        String cardType = null;
        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null) {
            cardType = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardType();
        }
        // The stored gift card's type is sent only when that card was the chosen method.
        if (isGiftCardSelected && cardType != null && !cardType.isEmpty()) {
            request.setCardType(cardType);
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
            request.setTableNumber(OrderManager.getOrderManagerInstance().getTableNumber());
        }
        request.setPaymentToken(paymentNonce);
        // The one-shot choice flags are cleared here, so each choice applies to one request.
        isPayLaterSelected = false;
        isGiftCardSelected = false;
        isOtherCarsSelected = false;
        return request;
    }

    /**
     * Leaves with RESULT_OK after a successful payment; the caller reads the same two flags as in
     * onBackPressed.
     */
    private void sendSuccessResponse() {
        Intent intent = new Intent();
        intent.putExtra("extra_order_authentication_status", isAuthenticated);
        intent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reuses a single non-cancellable dialog, and the isShowing check keeps overlapping calls from
     * showing it twice.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(OrderPaymentActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Skipped while the activity is finishing; the dialog is dropped after dismissal, so the next
     * show builds a new one.
     */
    private void stopProgressDialog(){
        if (!OrderPaymentActivity.this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Email and phone are optional, but whichever is present must pass Validator; a failure shows
     * a CUSTOM_ERROR whose OK leaves the screen. With no customer at all the init step runs
     * anyway.
     */
    private void validateEmailAndPhoneNumber() {
        if(OrderManager.getOrderManagerInstance().getCustomer() != null){
            if(OrderManager.getOrderManagerInstance().getCustomer().getEmail() !=null){
                if(Validator.isValidEmail(OrderManager.getOrderManagerInstance().getCustomer().getEmail())){
                    if(OrderManager.getOrderManagerInstance().getCustomer().getPhone() !=null){
                        if(Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())){
                            initializePaymentProcess();
                        }else {
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                        }
                    }else {
                        initializePaymentProcess();
                    }
                }else {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.email_invalid_error), false);
                }
            }else {
                if(OrderManager.getOrderManagerInstance().getCustomer().getPhone()!=null){
                    if(Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())){
                        initializePaymentProcess();
                    }else {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                    }
                }else {
                    initializePaymentProcess();
                }
            }
        }else {
            initializePaymentProcess();
        }
    }


    /**
     * Asks the backend for payment configuration, with the client id, the user id when a session
     * exists, merchant, store and order ids, and the billing zip once known. Without a bound
     * PaymentService it binds, and the connection runs validation, which returns here.
     */
    private void initializePaymentProcess() {
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
                initializeUpdateOrderRequest();
                OrderManager orderManager = OrderManager.getOrderManagerInstance();

                try {
                    HashMap<String, String> contextMap = new HashMap<>();
                    contextMap.put("CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
                    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                        contextMap.put("USER_ID", orderManager.getCustomer().getCustomerId());
                    }
                    InitPaymentRequest request = new InitPaymentRequest(contextMap, orderManager.getMerchantId(),
                            orderManager.getSelectedStore().getStoreId(), orderManager.getOrderID());
                    if (postalCode != null) {
                        request.setBillingZipCode(postalCode);
                    }
                    paymentService.initPaymentOrder(request);
                    showProgressDialog();
                } catch (IncentivioException ex) {
                    ex.printStackTrace();
                    isInitPaymentError = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                bindService(serviceIntent, paymentServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isInitPaymentError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Reads the public key, then chooses between the choice dialog and the card screen; the gift
     * card flow always goes straight to card entry.
     */
    private void processHeartLandAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            heartLandPublicKey = (String) response.getAttributes().get(KEY_HEARTLAND_PUBLIC_KEY);
            try {
                // Boolean.parseBoolean gives false for null or anything but "true" in any case;
                // the catch covers a non-String attribute, which leaves the previous value.
                isAndroidPayEnable = Boolean.parseBoolean((String) response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isAndroidPayEnable) {
                Log.d(TAG, "TODO Heartland google pay integration");
            } else {
                if (isFromGiftCard) {
                    openHeatLandActivity(heartLandPublicKey);
                } else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    // The choice dialog appears only when in-store payment is optional or the app
                    // config has active gift cards; otherwise card entry opens directly.
                    if (isInStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive())) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                                null, false, false, isInStorePayEnabled, isFromGiftCard);
                    } else {
                        openHeatLandActivity(heartLandPublicKey);
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Reads the public key, the URL, the Google Pay flag and the 3DS settings before choosing how
     * the user pays.
     */
    private void processMonerisAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            monerisPublicKey = (String) response.getAttributes().get(KEY_MORERIS_PUBLIC_KEY);
            monerisUrl = (String) response.getAttributes().get(KEY_MORERIS_URL);
            try {
                isAndroidPayEnable = Boolean.parseBoolean((String) response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // 3DS turns on only when RISK_ENABLED parses true and RISK_STRATEGY equals "3DS"
                // in any case; a missing strategy throws inside the try and leaves 3DS off.
                if (Boolean.parseBoolean((String) response.getAttributes().get(KEY_RISK_ENABLED)) &&
                        (((String) response.getAttributes().get(KEY_RISK_STRATEGY)).equalsIgnoreCase("3DS"))) {
                    is3DSecureEnable = true;
                    is3DSecureUrl = (String) response.getAttributes().get("RISK_URL");
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // With Google Pay on, the readiness check shows the choice dialog with or without the
            // Google Pay button.
            if (isAndroidPayEnable) {
                if(mGoogleApiClient == null)
                    createGoogleApiClient();
                isReadyToPayGooglePayNative();
            } else {
                if (isFromGiftCard) {
                    openMonerisActivity();
                } else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive())) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                                null,false, false,isInStorePayEnabled, isFromGiftCard);
                    } else {
                        openMonerisActivity();
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Reads the client token that openBrainTreeActivity needs; with Google Pay on, the readiness
     * check runs without building a GoogleApiClient.
     */
    private void processBrainTreeAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            brainTreeClientToken = (String) response.getAttributes().get(KEY_BRAIN_TREE_CLIENT_TOKEN);
            try {
                isAndroidPayEnable = Boolean.parseBoolean((String) response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isAndroidPayEnable) {
                isReadyToPayGooglePayNative();
            } else {
                if (isFromGiftCard) {
                    openBrainTreeActivity();
                } else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive())) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                                null,false, false,isInStorePayEnabled, isFromGiftCard);
                    } else {
                        openBrainTreeActivity();
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void processVantivAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            vantivTransactionId = (String) response.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
            // Reset first so that a connector from an earlier response does not linger when this
            // one has none.
            vantivConnectorType = null;
            if (response.getAttributes().containsKey(PAYMENT_CONNECTOR_KEY) && response.getAttributes().get(PAYMENT_CONNECTOR_KEY)
                    != null && ((String) response.getAttributes().get(PAYMENT_CONNECTOR_KEY)).equalsIgnoreCase(PAYMENT_CONNECTOR_VANTIV_OMNI_KEY)) {
                vantivConnectorType = (String) response.getAttributes().get(PAYMENT_CONNECTOR_KEY);
            }

            try {
                isAndroidPayEnable = Boolean.parseBoolean((String) response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isAndroidPayEnable) {
                Log.d(TAG, "TODO Vantiv google pay integration");
            } else {
                if (isFromGiftCard) {
                    openVantivActivity(vantivTransactionId, vantivConnectorType);
                } else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive())) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                                null, false, false, isInStorePayEnabled, isFromGiftCard);
                    } else {
                        openVantivActivity(vantivTransactionId, vantivConnectorType);
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The branch also requires the hosted page HTML attribute to be present and non-null;
     * otherwise the generic error is shown.
     */
    private void procesSspreedlyAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0
                && response.getAttributes().containsKey(KEY_SPREEDLY_HTML_CONTENT) &&
                response.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT) != null) {
            spreedlyHtmlContent = (String) response.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT);
            try {
                isAndroidPayEnable = Boolean.parseBoolean((String) response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isAndroidPayEnable) {
                if(mGoogleApiClient == null)
                    createGoogleApiClient();
                isReadyToPayGooglePayNative();
            } else {
                if (isFromGiftCard) {
                    openSpreedlyActivity(spreedlyHtmlContent);
                } else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive())) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
                                null,false, false,isInStorePayEnabled, isFromGiftCard);
                    } else {
                        openSpreedlyActivity(spreedlyHtmlContent);
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle, and
     * connection failures come to onConnectionFailed.
     */
    private void createGoogleApiClient() {
        GooglePay googlePayEnvironment = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        mGoogleApiClient = new GoogleApiClient.Builder(OrderPaymentActivity.this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(googlePayEnvironment.getEnvironment())
                        .build())
                .addOnConnectionFailedListener(OrderPaymentActivity.this)
                .enableAutoManage(OrderPaymentActivity.this, OrderPaymentActivity.this)
                .build();

    }

    /**
     * Asks whether plain and tokenized cards can be paid with Google Pay and always ends in the
     * CHOOSE_PAYMENT_METHOD dialog, passing the answer as the Google Pay flag; a failed task
     * counts as not ready.
     */
    private void isReadyToPayGooglePayNative() {
        GooglePay googlePayEnvironment = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        if (mPaymentsClientGooglePayNative == null) {
            mPaymentsClientGooglePayNative = Wallet.getPaymentsClient(
                    OrderPaymentActivity.this,
                    new Wallet.WalletOptions.Builder().setEnvironment(googlePayEnvironment.getEnvironment())
                            .build());
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.newBuilder().addAllowedPaymentMethod(
                WalletConstants.PAYMENT_METHOD_CARD).addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD).
                build();
        mPaymentsClientGooglePayNative.isReadyToPay(request).
                addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        try {
                            if (task != null) {
                                // getResult(ApiException.class) throws the task's ApiException
                                // when the check failed, which the catch turns into "not ready".
                                boolean isReadyToPayAndroid = task.getResult(ApiException.class);
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD,
                                        null, false, isReadyToPayAndroid, isInStorePayEnabled(), isFromGiftCard);
                            } else {
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD,
                                        null, false, false, isInStorePayEnabled(), isFromGiftCard);
                            }

                        } catch (ApiException exception) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD,
                                    null, false, false, isInStorePayEnabled(), isFromGiftCard);
                        }
                    }
                });
    }

    /**
     * False in the gift card flow; otherwise true only when the first payment mode is
     * PAYMENT_OPTIONAL.
     */
    private boolean isInStorePayEnabled() {
        if (isFromGiftCard) {
            return false;
        } else {
            return paymentConfig != null && paymentConfig.getPaymentModes() != null && !paymentConfig.getPaymentModes().isEmpty()
                    && paymentConfig.getPaymentModes().get(0) != null && paymentConfig.getPaymentModes().get(0) == PaymentMode.PAYMENT_OPTIONAL;
        }
    }

    /**
     * The total is the display total as a double string, so 12.5 becomes "12.5", sent with country
     * "US" and CURRENCY_CODE. If PaymentsUtil or fromJson returns null, no Google Pay sheet opens.
     */
    private void sendPaymentRequestAndroidPayNative() {
        isAndroidPaySelected = true;
        isBrainTreePaySelected = false;
        String totalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount() + "";
        String jsonObject = PaymentsUtil.getPaymentDataRequest(
                IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment(), totalAmount, "US", CURRENCY_CODE);
        if (jsonObject != null) {
            PaymentDataRequest request = PaymentDataRequest.fromJson(jsonObject);
            if (request != null) {
                AutoResolveHelper.resolveTask(
                        mPaymentsClientGooglePayNative.loadPaymentData(request),
                        OrderPaymentActivity.this, LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE);
            }
        }
    }

    /**
     * Braintree supplies the tokenization parameters and card networks; the request then goes
     * through the same PaymentsClient as the native path, with the Braintree request code.
     * Exceptions while setting up are only printed.
     */
    private void sendPaymentRequestAndroidPayBraintree() {
        try {
            isAndroidPaySelected = true;
            isBrainTreePaySelected = false;
            braintreeFragment = BraintreeFragment.newInstance(OrderPaymentActivity.this, brainTreeClientToken);
            braintreeFragment.addListener(paymentMethodNonceCreatedListener);
            GooglePayment.getTokenizationParameters(braintreeFragment, new TokenizationParametersListener() {
                @Override
                public void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> collection) {
                    // Like the native request, this sends the display total. Double-to-string
                    // conversion gives values such as "12.5" or "10.0".
                    String totalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount() + "";
                    PaymentDataRequest.Builder builder = PaymentDataRequest.newBuilder().setTransactionInfo(
                            TransactionInfo.newBuilder().setTotalPriceStatus(
                                    WalletConstants.TOTAL_PRICE_STATUS_FINAL).setTotalPrice(totalAmount).
                                    setCurrencyCode(CURRENCY_CODE).build()).
                            addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD).
                            addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD).setCardRequirements(CardRequirements.newBuilder()
                                    .addAllowedCardNetworks(collection).
                                            build());
                    builder.setPaymentMethodTokenizationParameters(parameters);
                    AutoResolveHelper.resolveTask(
                            mPaymentsClientGooglePayNative.loadPaymentData(builder.build()), OrderPaymentActivity.this,
                            LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The lookup result comes to onGiftCardSuccess or onGiftCardError, which both continue with
     * validation. Without a bound service it binds, and the connection calls this again; offline
     * it only logs and no callback follows.
     */
    private void getGiftCard() {
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (giftCardService != null) {
                try {
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(null);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                Intent serviceIntent = new Intent(OrderPaymentActivity.this, GiftCardService.class);
                bindService(serviceIntent, giftCardConnection, BIND_AUTO_CREATE);
            }
        } else {
            //No internet
            Log.e(TAG, "No internet");

        }
    }

    /**
     * Only a response with a card identifier becomes the default gift card; success and error both
     * mark the user authenticated and continue.
     */
    @Override
    public void onGiftCardSuccess(GiftCardResponse userCardResponse) {
        if (userCardResponse != null && userCardResponse.getCardIdentifier() != null) {
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(userCardResponse);
        }
        isAuthenticated = true;
        validateEmailAndPhoneNumber();
    }

    @Override
    public void onGiftCardError(IncentivioException exception) {
        isAuthenticated = true;
        validateEmailAndPhoneNumber();
    }

    /**
     * These overrides add the transition animations, so every screen opened by this class slides
     * up and leaving slides back.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Failures of the auto-managed GoogleApiClient are only logged.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
       Log.d(TAG, "onConnectionFailed:true"+connectionResult.getErrorMessage());
    }
}
