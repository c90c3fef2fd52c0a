/*
 * Collects the signed-in user's first name, last name and phone number before an order moves on to
 * payment. On view creation it fetches the account details through a bound UserManagementService.
 * If all three values are already on file and pass validation, it skips the form; otherwise it
 * reveals the form. The Done button validates the fields and saves through the service only when a
 * value differs from the fetched one. Then, when the app config has gift cards active, it loads
 * the user's gift card. Success paths end in proceedWithDone, which stores a Customer in
 * OrderManager and notifies the registered listener, while two error flags remember which user
 * call must be replayed.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.HashMap;

/**
 * Also acts as the GiftCardListener for the bound GiftCardService, so gift card results arrive in
 * onGiftCardSuccess and onGiftCardError of this class.
 */
public class OrderAuthenticationMoreFragment extends BaseFragment implements GiftCardListener{

    private static final String TAG = "OrderAuthenticationMoreFragment";

    public final static String ORDER_AUTH_MORE_INFO_FRG_TAG = "order_auth_more_info_frg_tag";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberMaskedEditText;
    private LinearLayout llContainer;
    /**
     * Null until giftCardConnection connects; getGiftCard binds the service whenever this is still
     * null.
     */
    private GiftCardService giftCardService;

    private OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener = null;
    private ProgressDialog progressDialog = null;

    private UserManagementService userManagementService;
    /**
     * Account details from the last successful fetch, null until then. isUpdated,
     * updateUserDetails and proceedWithDone read it without a null check, so they rely on a fetch
     * having succeeded first.
     */
    private UserDetailsResponse userDetailsResponse = null;
    /**
     * Set when fetching details failed or had to wait for a service bind. While it is set, the
     * Retry button and onServiceConnected call getUserDetails again, and a successful fetch clears
     * it.
     */
    private boolean isGetUserDetailsError = false;
    /**
     * Set only when updateUserDetails had to bind the service first, and cleared on a successful
     * update. It is checked after isGetUserDetailsError, so a pending fetch is replayed before a
     * pending update.
     */
    private boolean isUpdateUserDetailsError = false;

    /**
     * Notified once the Customer has been stored in OrderManager.
     */
    public interface OrderAuthenticationMoreInfoListener{
        void onDoneButtonClicked();
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // Dialogs of type CUSTOM_ERROR take no action here, so the server-text dialogs from
            // onUpdateUserDetailsError neither retry nor sign out.
            if(customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR){
                switch (buttonEvent) {
                    case RETRY: {
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // Replays whichever call is pending. The update is resent only if the form
                        // still validates and still differs from the fetched values.
                        if(isGetUserDetailsError){
                            getUserDetails();
                        } else if(isUpdateUserDetailsError){
                            if(isValidData()){
                                if(isUpdated())
                                    updateUserDetails();
                            }
                        }

                    }   break;
                    case DISMISS: {
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing an error dialog of any other type signs the user out rather
                        // than leaving them on this screen.
                        CommonUtils.forceSignOut(getActivity());
                    } break;
                }
            }

        }
    };

    private UserManagementListener userManagementListener = new UserManagementListener() {
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
            isGetUserDetailsError = false;
            Log.v(TAG, "Received User Detail:" + userDetailsResponse);
            // A null response is handled like a failed fetch, with the generic error dialog.
            if(userDetailsResponse != null){
                setUserValues(userDetailsResponse);
                // With all three values on file and valid, the form is skipped and the flow goes
                // straight to the payment step, leaving the progress dialog showing here.
                if(isUserDetailsAvailable(userDetailsResponse)){
                    if(isValidData()){
                        proceedToPaymentWithGiftCardIntegration();
                    } else {
                        stopProgressDialog();
                    }
                } else {
                    // Some value is missing, so the form container is revealed for the user to
                    // fill in.
                    stopProgressDialog();
                    llContainer.setVisibility(View.VISIBLE);
                }
            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onGetUserDetailsError(IncentivioException e) {
            isGetUserDetailsError = true;
            Log.v(TAG, "[onGetUserDetailsError]Exception Occurred:" + e);
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
            isUpdateUserDetailsError = false;
            Log.v(TAG, "Received Update User Detail:" + updateUserDetailsResponse);
            if(updateUserDetailsResponse != null){
                proceedToPaymentWithGiftCardIntegration();
            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException e) {
            stopProgressDialog();
            // These descriptions mean the session is no longer valid, so the user is sent to sign
            // in instead of being shown an error.
            if(e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                }
            } else if(e.getErrorMessage() != null && !e.getErrorMessage().equalsIgnoreCase("Error") && !e.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && e.getErrorDescription() != null && !e.getErrorDescription().equalsIgnoreCase("Error")){
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription());
            } else if(e.getErrorMessage() != null && e.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && e.getErrorDescription() != null && e.getErrorDescription().contains("javax.net.ssl.SSLException")){
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            userManagementService = (UserManagementService) binder.getService();
            if(userManagementService != null){
                userManagementService.setUserManagementListener(userManagementListener);

                // getUserDetails and updateUserDetails each set their own flag before binding, so
                // the flag tells which call was waiting for the service to connect.
                if(isGetUserDetailsError){
                    getUserDetails();
                } else if(isUpdateUserDetailsError){
                    if(isValidData()){
                        if(isUpdated())
                            updateUserDetails();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next getUserDetails or updateUserDetails bind
            // again.
            userManagementService = null;
        }
    };
    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            giftCardService = (GiftCardService) binder.getService();

            if (giftCardService != null) {

                // Once connected, the gift card request that caused the bind is made straight
                // away.
                giftCardService.setGiftCardListener(OrderAuthenticationMoreFragment.this);

                getGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            giftCardService = null;
        }
    };
    /**
     * Runs only when there is a connection. Without one, it logs and the order flow continues
     * without a default gift card.
     */
    private void getGiftCard() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (giftCardService != null) {
                try {
                    giftCardService.setGiftCardListener(OrderAuthenticationMoreFragment.this);
                    // The answer arrives in onGiftCardSuccess or onGiftCardError, and both
                    // continue with proceedWithDone.
                    giftCardService.getMyGiftCard(null);
                } catch (IncentivioException exception) {
                    // On a thrown exception only the log entry is written from this branch.
                    Log.e(TAG, exception.getErrorMessage());
                }
            } else {
                // Not bound yet: the bind triggers giftCardConnection, which sets the listener and
                // calls getGiftCard again.
                Intent intent = new Intent(getActivity(),
                        GiftCardService.class);
                getActivity().bindService(
                        intent,
                        giftCardConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            Log.e(TAG, "No internet");
            proceedWithDone();
        }
    }
    @Override
    public void onGiftCardSuccess(GiftCardResponse response) {
        // Only a response carrying a card identifier becomes the order's default gift card; the
        // order proceeds either way.
        if(response != null
                && response.getCardIdentifier() != null){
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(response);
        }
        proceedWithDone();
    }

    @Override
    public void onGiftCardError(IncentivioException exception) {

        // A gift card failure does not block the order; it continues without a default card.
        proceedWithDone();
    }

    public void setOrderAuthenticationMoreInfoListener(OrderAuthenticationMoreInfoListener listener){
        this.orderAuthenticationMoreInfoListener = listener;
    }

    private boolean isUserDetailsAvailable(UserDetailsResponse userDetailsResponse){
        // Each of last name, first name and phone must be non-null and non-blank after trimming.
        // For example, a first name of two spaces trims to empty and makes the whole check false.
        return userDetailsResponse != null && (userDetailsResponse.getLastName() != null && !userDetailsResponse.getLastName().trim().equalsIgnoreCase("")) && (userDetailsResponse.getFirstName() != null && !userDetailsResponse.getFirstName().trim().equalsIgnoreCase("")) && (userDetailsResponse.getPhoneNumber() != null && !userDetailsResponse.getPhoneNumber().trim().equalsIgnoreCase(""));
    }

    private void setUserValues(UserDetailsResponse userDetailsResponse){

        if(userDetailsResponse != null){
            // Kept for isUpdated, updateUserDetails and proceedWithDone, which compare against it
            // or copy from it.
            this.userDetailsResponse = userDetailsResponse;
            firstNameEditText.setText(userDetailsResponse.getFirstName());
            lastNameEditText.setText(userDetailsResponse.getLastName());
            // Only a non-empty stored phone is written into the masked field.
            if(!CommonUtils.isStringEmpty(userDetailsResponse.getPhoneNumber()))
                phoneNumberMaskedEditText.setText(userDetailsResponse.getPhoneNumber());

            // The lock applies only when the brand disallows name edits; when edits are allowed,
            // employee accounts can edit as well.
            if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFirstNameLastNameEditable()){
                // Employees may not change their names
                if(userDetailsResponse.getExtendedAttributes() != null && "TRUE".equalsIgnoreCase(userDetailsResponse.getExtendedAttributes().get("EMPLOYEE"))){
                    firstNameEditText.setEnabled(false);
                    lastNameEditText.setEnabled(false);
                    firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                    lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                }
            }
        }
    }

    /**
     * Loads the account details into the form. Each failure path sets isGetUserDetailsError so
     * that Retry or the service connection calls this again. When the service is not yet bound,
     * the method binds and returns, and onServiceConnected finishes the job.
     */
    private void getUserDetails(){

        if(CommonUtils.isConnectionAvailable(getActivity())) {
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try {
                    userManagementService.getUserAccountDetails();

                    // The progress dialog is shown after the request is made; the listener
                    // callbacks dismiss it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    isGetUserDetailsError = true;
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                isGetUserDetailsError = true;
                Intent intent = new Intent(getActivity().getApplicationContext(), UserManagementService.class);
                getActivity().bindService(intent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isGetUserDetailsError = true;
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Reuses the dialog while the field holds one. It cannot be cancelled by the user, so only
     * stopProgressDialog removes it.
     */
    private void showProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    /**
     * Clears the field after dismissing, so the next showProgressDialog builds a fresh dialog. A
     * dialog that exists but is not showing stays in place and is reused.
     */
    private void stopProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Counts digits only, ignoring mask characters: '(123) 456-7890' reduces to '1234567890',
     * giving 10.
     */
    private int getPhoneNumbersCount(){
        return phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "").length();
    }

    /**
     * Digits-only form of the phone, used both in the update request and in the Customer.
     */
    private String getPhoneNumber(){
        return phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
    }

    /**
     * Unbinds both services. unbindService throws IllegalArgumentException for a connection that
     * was never bound, so each call is guarded separately and one failure does not skip the other.
     */
    @Override
    public void onDestroy() {
        try{
            getActivity().unbindService(userManagementServiceConnection);
        } catch (Exception ex){
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try{
            getActivity().unbindService(giftCardConnection);
        }catch (Exception ex){
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        // The CARD theme uses its own layout, and both layouts must provide the view ids looked up
        // below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            rootView = inflater.inflate(R.layout.fragment_order_authentication_more_card, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_order_authentication_more, container, false);
        }

        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setupSurface(rootView, getActivity());

        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);

        Button doneButton = (Button) rootView.findViewById(R.id.fragment_auth_more_info_done_button);
        CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Done Button Clicked.");
                // Validation runs first and marks every invalid field. The server is called only
                // when some value differs from the fetched details; otherwise the flow goes
                // straight on.
                if(isValidData()){
                    if(isUpdated()){
                        updateUserDetails();
                    } else {
                        //Proceed to payment
                        proceedToPaymentWithGiftCardIntegration();
                    }
                }
            }
        });

        //Initialize first name edit text.
        firstNameEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_first_name_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        lastNameEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_last_name_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        phoneNumberMaskedEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_phone_number_masked_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);


        phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));

        // Formats the phone as (ddd) ddd-dddd while typing. The value callback does nothing,
        // because getPhoneNumber reads the digits back from the field text.
        final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                "([000]) [000]-[0000]",true, phoneNumberMaskedEditText, null,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                    }
                }
        );
        phoneNumberMaskedEditText.addTextChangedListener(listener);
        phoneNumberMaskedEditText.setOnFocusChangeListener(listener);

        // The fetch starts only after every view is bound, because the success callback writes
        // into these fields.
        getUserDetails();

        return rootView;
    }

    /**
     * Loads the gift card only when the app config exists, has a gift card section and marks it
     * active. In every other case the order continues straight to proceedWithDone.
     */
    private void proceedToPaymentWithGiftCardIntegration(){
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        if (appConfigResponse != null
                && appConfigResponse.getGiftCard() != null
                && appConfigResponse.getGiftCard().isIsActive()) {
            //Get the gift card
            getGiftCard();
        } else {
            //Proceed to payment
            proceedWithDone();
        }
    }

    /**
     * Sends the edited names and the digits-only phone, and carries gender, email and birth date
     * over from the fetched details. It also sends a fixed language and acquisition value and an
     * empty extended attributes map, and it requires userDetailsResponse to be set.
     */
    private void updateUserDetails(){
        Log.v(TAG, "Updating User data.");
        if(CommonUtils.isConnectionAvailable(getActivity())) {
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try{
                    UpdateUserDetailsRequest updateUserDetailsRequest = new UpdateUserDetailsRequest();
                    updateUserDetailsRequest.setFirstName(firstNameEditText.getText().toString());
                    updateUserDetailsRequest.setLastName(lastNameEditText.getText().toString());
                    updateUserDetailsRequest.setPhoneNumber(getPhoneNumber());
                    updateUserDetailsRequest.setGender(userDetailsResponse.getGender());
                    updateUserDetailsRequest.setEmail(userDetailsResponse.getEmail());
                    updateUserDetailsRequest.setDateOfBirth(userDetailsResponse.getDateOfBirth());
                    updateUserDetailsRequest.setBaseLanguagePrefrerence("EN");
                    updateUserDetailsRequest.setHowAcquired("THROUGH_AN_ANDROID");
                    updateUserDetailsRequest.setExtendedAttributes(new HashMap<String, String>());

                    userManagementService.updateUserAccountDetails(updateUserDetailsRequest);
                    showProgressDialog();
                } catch (IncentivioException e){
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // The flag makes onServiceConnected resend the update once the bind completes.
                isUpdateUserDetailsError = true;
                Intent intent = new Intent(getActivity().getApplicationContext(), UserManagementService.class);
                getActivity().bindService(intent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // Unlike the unbound-service path, this path sets no error flag.
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Compares each field with the fetched value without regard to case, so changing 'smith' to
     * 'Smith' counts as no change and is not saved. The phone text loses parentheses, dashes and
     * spaces first, so '(123) 456-7890' becomes '1234567890'. A null stored value never matches,
     * so it counts as changed.
     */
    private boolean isUpdated(){
        boolean isUpdated = false;
        String originalFirstName = userDetailsResponse.getFirstName();
        if(!firstNameEditText.getText().toString().equalsIgnoreCase(originalFirstName)){
            isUpdated = true;
        }
        String originalLastName = userDetailsResponse.getLastName();
        if(!lastNameEditText.getText().toString().equalsIgnoreCase(originalLastName)){
            isUpdated = true;
        }

        String originalPhoneNumber = userDetailsResponse.getPhoneNumber();
        if(!phoneNumberMaskedEditText.getText().toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "").equalsIgnoreCase(originalPhoneNumber)){
            isUpdated = true;
        }

        return isUpdated;
    }

    private boolean isValidData(){

        // Every field is validated so that each one shows its error
        boolean isValidData = isFirstNameValid();
        isValidData = isLastNameValid() ? isValidData: false;
        isValidData = isPhoneNumberValid() ? isValidData: false;
        return isValidData;
    }

    /**
     * Blank or whitespace-only text fails and puts the error on the field; a valid value clears
     * any earlier error.
     */
    private boolean isFirstNameValid(){
        boolean isFirstNameValid = false;
        if(firstNameEditText.getText().toString().trim().isEmpty()){
            firstNameEditText.setError(getString(R.string.first_name_empty_error));
        } else {
            isFirstNameValid = true;
            firstNameEditText.setError(null);
        }
        return isFirstNameValid;
    }

    private boolean isLastNameValid(){
        boolean isLastNameValid = false;
        if(lastNameEditText.getText().toString().trim().isEmpty()){
            lastNameEditText.setError(getString(R.string.last_name_empty_error));
        } else {
            isLastNameValid = true;
            lastNameEditText.setError(null);
        }
        return isLastNameValid;
    }

    /**
     * Needs at least 10 digits after non-digits are dropped; '(123) 45' has 5 digits and fails.
     * Empty text and too few digits show the same error message.
     */
    private boolean isPhoneNumberValid(){
        boolean isPhoneNumberValid = false;
        if(phoneNumberMaskedEditText.getText().toString().trim().isEmpty()){
            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
        } else {
            if(getPhoneNumbersCount() < 10){
                phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
            } else {
                isPhoneNumberValid = true;
                phoneNumberMaskedEditText.setError(null);
            }
        }
        return isPhoneNumberValid;
    }

    /**
     * Builds the order's Customer from the current field text plus the stored email and user id,
     * so userDetailsResponse must already be set. The progress dialog is dismissed here only when
     * no listener is registered.
     */
    private void proceedWithDone(){
        Customer customer = new Customer();
        customer.setEmail(userDetailsResponse.getEmail());
        customer.setFirstName(firstNameEditText.getText().toString());
        customer.setLastName(lastNameEditText.getText().toString());
        customer.setPhone(getPhoneNumber());
        customer.setCustomerId(userDetailsResponse.getUserId());
        OrderManager.getOrderManagerInstance().setCustomer(customer);

        if(orderAuthenticationMoreInfoListener != null){
            orderAuthenticationMoreInfoListener.onDoneButtonClicked();
        } else {
            stopProgressDialog();
        }
    }
}
