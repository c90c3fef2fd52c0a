/*
 * Collects registration details from a form, checks them on the device, and submits them to a
 * bound sign-up service, reporting the outcome through alert dialogs and a fragment status
 * listener. onCreateView inflates one of two layouts and binds the service. It then shows or hides
 * optional sections according to brand flags and to whether the fragment runs in
 * order-authentication mode. A tap on the sign-up button runs isSignInDataValid, then either
 * verifies an access code first or calls signUp directly; the access-code success callback
 * validates again before it calls signUp. The service callbacks dismiss the progress dialog and
 * set two error flags, which decide what an alert dialog's retry button re-runs. A static nested
 * date picker shares the date-of-birth field and value with the fragment through static fields.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;
import com.ce.sdk.services.user.VerifyAccessCodeListener;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment is both the click handler for its own views and the sign-up result listener; the
 * service only calls onSignUpSuccess or onSignUpError after onServiceConnected has registered this
 * instance with it.
 */
public class SignUpFragment extends BaseFragment implements OnClickListener,
        UserSignUpListener {

    /**
     * Binding callbacks for the sign-up service. userSignUpService is null until
     * onServiceConnected runs and again after onServiceDisconnected, so any call made before
     * binding completes has no service to reach.
     */
    private ServiceConnection userSignUpServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userSignUpService = null;
        }

        @Override
        public void onServiceConnected(
                ComponentName componentName, IBinder iBinder) {
            // The binder is a LocalBinder, so the service object itself is fetched from it and
            // called directly in this process.
            userSignUpService = (UserSignUpService) ((LocalBinder) iBinder)
                    .getService();
            if (userSignUpService != null) {
                // Registering here is what routes sign-up results back to this fragment's
                // onSignUpSuccess and onSignUpError.
                userSignUpService.setUserSignUpListener(SignUpFragment.this);
            }
        }
    };
    /**
     * Public tag constant, so hosting code can look this fragment up by the same name.
     */
    public static final String SIGN_UP_FRG_TAG = "SignUpFragment";
    /**
     * Holds the single progress dialog while a request is pending; showProgressDialog only builds
     * one when this is null, and stopProgressDialog sets it back to null after dismissing.
     */
    private ProgressDialog progressDialog = null;
    private EditText firstNameEditText;
    private UserSignUpService userSignUpService;
    /**
     * Application singleton read once when the fragment is constructed; its brand object supplies
     * every feature flag this fragment checks.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication
            .getIncentivioAplicationInstance();
    private EditText lastNameEditText;
    private EditText favoriteMovieEditText;
    private EditText favoriteMovieQuoteEditText;
    /**
     * Static so the static nested DatePickerFragment can read and write it without a reference to
     * the fragment; it points at the field from the most recently created view.
     */
    private static EditText dobEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView emailSubscribe;
    private TextView termsOfUse;
    private TextView barDisplay;
    private TextView barDisplayYesLable;
    private TextView emailSubscribeYesLable;
    private Button signUpButton;
    private CheckBox termsOfUseCheckBox;
    private CheckBox barDisplayCheckBox;
    private CheckBox emailSubscribeCheckBox;

    private static final String TAG = "SignUpFragment";
    /**
     * Static application context, set in onCreateView and used for styling text views.
     */
    private static Context appContext;

    private ScrollView parentLayout;
    /**
     * Set when sign-up fails or cannot start, cleared on success; the retry branch of
     * customAlertDialogListener reads it to decide whether to re-run signUp.
     */
    private boolean isSignUpError = false;
    /**
     * Set when access-code verification fails or finds no connection, cleared on success; retry
     * re-runs verifyAccessCode when this is set and isSignUpError is not.
     */
    private boolean isVerifyAccessCodeError = false;
    /**
     * Callback for the access-code check, attached to the service in verifyAccessCode just before
     * each request.
     */
    private VerifyAccessCodeListener verifyAccessCodeListener = new VerifyAccessCodeListener() {

        @Override
        public void onVerifyAccessCodeSuccess(
                VerifyAccessCodeResponse verifyAccessCodeResponse) {

            stopProgressDialog();
            isVerifyAccessCodeError = false;
            Log.v(TAG, "[onVerifyAccessCodeSuccess]Response:"
                    + verifyAccessCodeResponse);
            // Sign-up only proceeds if the form still passes validation when the response arrives,
            // so a failing field gets its error marker instead of a request being sent.
            if (isSignInDataValid()) {
                signUp();
            }
        }

        @Override
        public void onVerifyAccessCodeError(IncentivioException incentivioException) {

            stopProgressDialog();
            isVerifyAccessCodeError = true;
            Log.v(TAG, "[onVerifyAccessCodeError]Exception Occurred:"
                    + incentivioException);
            // Only the error message USER_ACCESS_CODE_NOT_FOUND (any letter case) gets the
            // specific invalid-code text; a null exception or any other message gets the generic
            // error dialog.
            if (incentivioException != null
                    && incentivioException.getErrorMessage() != null
                    && incentivioException.getErrorMessage().equalsIgnoreCase(
                    "USER_ACCESS_CODE_NOT_FOUND")) {
                // Display text related to invalid access code.
                CommonUtils.displayAlertDialog(
                        getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialogType.CUSTOM_ERROR,
                        getResources()
                                .getString(
                                        R.string.custom_dialog_alert_invalid_access_code_text));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    private Switch genderSwitch;
    private EditText optionalGenderEditText;

    /**
     * Static so the date picker's negative button can set it; onDestroy resets it to false because
     * a static value outlives this fragment instance.
     */
    private static boolean isIdRatherNotSaySelectedForDOB;
    /**
     * Set to true only when the gender dialog's rather-not-say item is picked; onClick then
     * records it in a boolean preference before submitting.
     */
    private boolean isIdRatherNotSaySelectedForGender = false;
    private LinearLayout referralCodeLinearLayout;
    private LinearLayout postalCodeLinearLayout;
    private LinearLayout orderAdditionalValuesLinearLayout;
    private EditText phoneNumberMaskedEditText;
    /**
     * Selected birth date in year-month-day form without zero padding, for example 2000-1-5; the
     * empty string means no date chosen, and getDOBSelected turns that into null.
     */
    private static String dateOfBirth = "";
    private LinearLayout accessCodeLinearLayout;
    private EditText accessCodeEditText;
    private EditText referralCodeEditText;
    private EditText postalCodeEditText;
    private LinearLayout categoryListLinearLayout;
    private CheckBox categoryListOptionOneCheckBox;
    private CheckBox categoryListOptionTwoCheckBox;
    private CheckBox categoryListOptionThreeCheckBox;
    private CheckBox categoryListOptionFourCheckBox;
    private CheckBox categoryListOptionFiveCheckBox;
    private LinearLayout optionOneLinearLayout;
    private EditText optionOneEditText;

    public static final String EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS = "extras_sign_up_frg_order_address";
    public static final String EXTRAS_SIGN_UP_FRG_ORDER_APT = "extras_sign_up_frg_order_apt";
    /**
     * Delivery address and apartment passed in the fragment arguments; they are only read for
     * delivery orders in order-authentication mode.
     */
    private String addreFromDelivery;
    private String aptFromDelivery;
    private OrderType orderType;
    private EditText addressEditText;
    private EditText aptSuiteEditText;

    /**
     * Date-of-birth picker; it works through the static dobEditText, dateOfBirth and
     * isIdRatherNotSaySelectedForDOB because a static nested class has no outer instance.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Kept across showings of the same instance, so a picker whose field text cannot be parsed
         * reopens on the last date it held, or on today the first time.
         */
        Calendar calendar;
        /**
         * Guards onDateSet: once cancel or the rather-not-say button clears it, a later onDateSet
         * stores no date; resetSelection turns it back on before each show.
         */
        boolean setDate = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            if (null == calendar) {
                calendar = Calendar.getInstance();
            }

            // Pre-selects the date already shown in the field. The text (for example 01-05-2000)
            // has dashes turned into slashes and is parsed with the device's short date pattern in
            // Locale.US. Text that does not fit, such as the rather-not-say caption, throws
            // ParseException, which is printed, and the calendar keeps its earlier value.
            try {
                if (!dobEditText.getText().toString().trim().isEmpty()) {
                    SimpleDateFormat df = new SimpleDateFormat(((SimpleDateFormat) DateFormat
                            .getDateFormat(getActivity())).toPattern(), Locale.US);
                    Date date = df.parse(dobEditText.getText().toString().trim().replace('-', '/'));
                    calendar.setTime(date);
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(), this, year, month, day);
            // The upper limit is the moment the dialog is built, so no future birth date can be
            // chosen.
            datePickerDialog.getDatePicker().setMaxDate(
                    Calendar.getInstance().getTimeInMillis());
            // The extra rather-not-say button is only offered when the brand does not require a
            // date of birth; with a required date the user must pick one or cancel.
            if (!IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().isDOBRequired()) {
                datePickerDialog
                        .setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                getResources()
                                        .getString(
                                                R.string.dob_optional_selection_i_d_rather_not_say_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Clearing setDate first stops a later onDateSet from
                                        // writing a date over the rather-not-say choice.
                                        setDate = false;
                                        isIdRatherNotSaySelectedForDOB = true;
                                        dobEditText
                                                .setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                                        // An empty dateOfBirth together with the rather-not-say
                                        // caption in the field makes getDOBSelected return null,
                                        // so the request carries no birth date.
                                        dateOfBirth = "";
                                        dialog.dismiss();
                                    }
                                });
            }

            return datePickerDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            // Cancelling leaves the field text and dateOfBirth as they were, and blocks any later
            // onDateSet call from writing a date.
            setDate = false;
            super.onCancel(dialog);
        }

        /**
         * Called by openDatePicker before every show, so a previous cancel no longer blocks a date
         * and any earlier chosen date is discarded until the user picks again.
         */
        public void resetSelection() {

            setDate = true;
            dateOfBirth = "";
        }

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            if (setDate) {
                // The picker's month is zero-based, so one is added for the stored value: year
                // 2000, month 0, day 5 gives 2000-1-5.
                dateOfBirth = year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth;

                // Update the UI with the selected date
                dobEditText.setText(formatDate(year, monthOfYear + 0,
                        dayOfMonth));
                dobEditText.setError(null);
            } else {
                dateOfBirth = "";
            }
        }

    }

    /**
     * Formats a zero-based month date as MM-dd-yyyy in Locale.US, for example (2000, 0, 5) gives
     * 01-05-2000; the picker later parses this text back when it reopens.
     */
    private static String formatDate(int year, int month, int date) {

        SimpleDateFormat dt = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar c = Calendar.getInstance();
        // Starting from epoch time sets the hour, minute, second and millisecond fields to fixed
        // values before the date fields are set, so only year, month and day vary.
        c.setTimeInMillis(0);
        c.set(year, month, date);

        String formattedTime = dt.format(c.getTime());

        return formattedTime;
    }

    /**
     * One picker instance, created lazily by openDatePicker and reused, which keeps its calendar
     * between showings.
     */
    private DatePickerFragment datePickerFragment;

    /**
     * Builds the form. It chooses a layout by theme, binds the sign-up service, styles and wires
     * each view, then turns on or hides optional sections by brand flags and by fragmentMode.
     * Order matters: appContext and the phone field must be set before later blocks use them.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = null;

        // A brand theme named CARD (any letter case) uses the card layout; every other theme uses
        // the standard one, and both must supply the ids looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().
                getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            inflatedView = inflater.inflate(R.layout.sign_up_card, container,
                    false);
        } else {
            inflatedView = inflater.inflate(R.layout.sign_up, container, false);
        }
        Log.d(TAG, "Creating Sign-Up View.");
        parentLayout = (ScrollView) inflatedView
                .findViewById(R.id.signUpRootView);
        CommonUtils.setupSurface(parentLayout, getActivity());
        // BIND_AUTO_CREATE starts the service if needed; the matching unbindService happens in
        // onDestroy, and results only arrive once the connection callback has registered this
        // fragment.
        Intent intent = new Intent(getActivity().getApplicationContext(),
                UserSignUpService.class);
        getActivity().bindService(intent, userSignUpServiceConnection,
                Context.BIND_AUTO_CREATE);
        // Stored before any styling call that passes appContext rather than the activity's
        // context.
        appContext = getActivity().getApplicationContext();
        dobEditText = (EditText) inflatedView.findViewById(R.id.dob);
        if (dobEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().
                            getApplicationContext(), dobEditText,
                    TextViewTypes.EDIT_TEXT);

        }
        termsOfUseCheckBox = (CheckBox) inflatedView
                .findViewById(R.id.termsAndCondition);
        CommonUtils.setTextViewStyle(getActivity().
                        getApplicationContext(), termsOfUseCheckBox,
                TextViewTypes.LABELS);
        firstNameEditText = (EditText) inflatedView.findViewById(R.id.firstName);
        if (firstNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    firstNameEditText, TextViewTypes.EDIT_TEXT);
        }
        lastNameEditText = (EditText) inflatedView.findViewById(R.id.lastName);
        if (lastNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    lastNameEditText, TextViewTypes.EDIT_TEXT);
        }
        favoriteMovieEditText = (EditText) inflatedView
                .findViewById(R.id.sign_up_favorite_movie_value);
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    favoriteMovieEditText, TextViewTypes.EDIT_TEXT);
            // The length limit comes from an integer resource, and setFilters replaces any filters
            // the layout declared, so this single filter is the only one on the field.
            InputFilter filters[] = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
            favoriteMovieEditText.setFilters(filters);
        }
        favoriteMovieQuoteEditText = (EditText) inflatedView
                .findViewById(R.id.sign_up_favorite_movie_quote_value);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    favoriteMovieQuoteEditText, TextViewTypes.EDIT_TEXT);
            InputFilter filters[] = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
            favoriteMovieQuoteEditText.setFilters(filters);
        }
        barDisplayCheckBox = (CheckBox) inflatedView
                .findViewById(R.id.barDisplayCheckBox);
        // The bar-display box starts checked; getExtendedAttributes turns its state into an
        // attribute value when the brand requires movie details.
        barDisplayCheckBox.setChecked(true);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                barDisplayCheckBox, TextViewTypes.LABELS);
        // The subscribe box is only looked up when the brand asks for it; otherwise the field
        // stays null, and every later use checks for null.
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            emailSubscribeCheckBox = (CheckBox) inflatedView
                    .findViewById(R.id.emailSubscribeCheckBox);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    emailSubscribeCheckBox, TextViewTypes.LABELS);
        }
        phoneNumberMaskedEditText = (EditText) inflatedView.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

        if (null != phoneNumberMaskedEditText) {
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewTypes.EDIT_TEXT);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The mask [000] groups take one digit each, so typing 5551234567 shows (555)
            // 123-4567. The value callback is empty, and digits are later read back by stripping
            // every non-digit from the text.
            MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {

                @Override
                public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {

                }
            });

            phoneNumberMaskedEditText.addTextChangedListener(listener);
            // The mask listener is also the focus listener, so the field's display is handled on
            // focus changes as well as on edits.
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
        }

        // In order-authentication mode the phone field is made visible and the name hints get an
        // asterisk, because isSignInDataValid then requires both names and the phone number
        // whatever the brand flags say.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            phoneNumberMaskedEditText.setVisibility(View.VISIBLE);
            firstNameEditText.setHint(getActivity().getResources().getString(R.string.sign_up_first_name_caption)+" *");
            lastNameEditText.setHint(getActivity().getResources().getString(R.string.sign_up_last_name_caption)+" *");
            if (null != phoneNumberMaskedEditText) {
                phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));
            }

        }

        emailEditText = (EditText) inflatedView
                .findViewById(R.id.email);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                emailEditText, TextViewTypes.EDIT_TEXT);
        genderSwitch = (Switch) inflatedView.findViewById(R.id.gender);
        LinearLayout genderLayout = null;
        // The gender layout and optional gender field may not exist in every layout; any Exception
        // or NoSuchFieldError during the lookup is logged and the fields stay null.
        try {
            genderLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_fragment_gender_layout);
            optionalGenderEditText = (EditText) inflatedView.findViewById(R.id.sign_up_fragment_edit_text_gender);
            if (null != optionalGenderEditText) {
                CommonUtils.setTextViewStyle(appContext, optionalGenderEditText,
                        TextViewTypes.EDIT_TEXT);
            }
        } catch (Exception exception) {
            Log.v(TAG, "[Exception]Exception Occurred:"
                    + exception.getMessage());
        } catch (NoSuchFieldError error) {
            Log.v(TAG, "[NoSuchFieldError]Exception Occurred:" + error.getMessage());
        }

        passwordEditText = (EditText) inflatedView
                .findViewById(R.id.password);
        CommonUtils.setTextViewStyle(appContext,
                passwordEditText, TextViewTypes.EDIT_TEXT);
        confirmPasswordEditText = (EditText) inflatedView
                .findViewById(R.id.confirmPassword);
        CommonUtils.setTextViewStyle(appContext,
                confirmPasswordEditText, TextViewTypes.EDIT_TEXT);

        termsOfUse = (TextView) inflatedView.findViewById(R.id.termOfUse);
        CommonUtils.setTextViewStyle(getActivity().
                        getApplicationContext(), termsOfUse,
                TextViewTypes.LABELS);
        barDisplay = (TextView) inflatedView.findViewById(R.id.barDisplayLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                barDisplay, TextViewTypes.LABELS);
        barDisplayYesLable = (TextView) inflatedView
                .findViewById(R.id.barDisplayCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                barDisplayYesLable, TextViewTypes.LABELS);
        emailSubscribe = (TextView) inflatedView
                .findViewById(R.id.emailSubscribeLable);
        emailSubscribe.setText(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                emailSubscribe, TextViewTypes.LABELS);
        emailSubscribeYesLable = (TextView) inflatedView
                .findViewById(R.id.emailSubscribeCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                emailSubscribeYesLable, TextViewTypes.LABELS);
        // The button's click goes to onClick, which starts the validation and submit sequence.
        signUpButton = (Button) inflatedView.findViewById(R.id.sighUpButton);
        CommonUtils.setTextViewStyle(getActivity().
                        getApplicationContext(), signUpButton,
                TextViewTypes.BUTTON);
        signUpButton.setOnClickListener(this);
        // The help text is only styled when the brand enables it; a layout without that view is
        // tolerated by the null check.
        if(incentivioAplication.getBrand().isSignUpHelpTextAvailable()) {
            TextView brandLevelText = (TextView) inflatedView.findViewById(R.id.brand_level_text);

            if(null!=brandLevelText) {
                CommonUtils.setTextViewStyle(getActivity().
                                getApplicationContext(), brandLevelText,
                        TextViewTypes.LABELS);
            }
        }

        final LinearLayout mainLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_main_linear_layout);
        // Touching the main area takes focus away from the confirm-password field; returning false
        // leaves the touch event unconsumed, so scrolling and other handlers still get it.
        mainLinearLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                confirmPasswordEditText.clearFocus();
                return false;
            }
        });

        // The terms caption is an HTML string resource, so it is rendered through Html.fromHtml to
        // keep its markup.
        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
        termsOfUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable
                        (Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                // The highlight starts at an index read from a string resource and runs to the end
                // of the caption; a resource value that is not a number would make parseInt throw
                // here.
                int startPosition = Integer.parseInt(getString(R.string.span_text_start_position));
                wordToSpan
                        .setSpan(new BackgroundColorSpan(0xFF00A3CC), startPosition,
                                wordToSpan.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsOfUse.setText(wordToSpan);
                // The caption stays non-clickable until onActivityResult receives RESULT_OK for
                // this request and restores it, so repeated taps cannot open the screen twice.
                termsOfUse.setClickable(false);

                Intent intent = new Intent(getActivity(),
                        TermsOfUseActivity.class);
                // The current box states travel to the terms screen under these keys, and
                // onActivityResult reads the same keys back, so the two screens must agree on
                // them.
                intent.putExtra("tou_key_is_checked",
                        termsOfUseCheckBox.isChecked());
                if (emailSubscribeCheckBox != null) {
                    intent.putExtra("es_key_is_checked",
                            emailSubscribeCheckBox.isChecked());
                }
                // Request code 8448 must match the check in onActivityResult; the overridden
                // startActivityForResult below also plays the screen transition.
                startActivityForResult(
                        intent, 8448);
            }
        });

        // Checking the terms box removes its error marker at once; unchecking does not add one
        // until the next validation.
        termsOfUseCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isChecked) {
                            termsOfUseCheckBox.setError(null);
                        }
                    }
                });

        // The birth date field is not focusable, so no keyboard opens and a tap reaches onClick,
        // which opens the date picker instead.
        if (null != dobEditText) {
            dobEditText.setFocusable(false);
            dobEditText.setClickable(true);
            dobEditText.setOnClickListener(this);

        }

        final TextView linkToSignInScreen = (TextView) inflatedView.findViewById(R.id.sign_up_link_to_sign_in);
        CommonUtils.setTextViewStyle(getActivity().
                        getApplicationContext(), linkToSignInScreen,
                TextViewTypes.LINKS);

        if (null != linkToSignInScreen) {
            linkToSignInScreen.setOnClickListener(new OnClickListener() {

                // Like the terms caption, the link is highlighted and disabled on tap, then the
                // status listener, if one is attached, is asked to load the sign-in screen.
                @Override
                public void onClick(View v) {

                    Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable
                            (Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
                    wordToSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0,
                            wordToSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToSignInScreen.setText(wordToSpan);
                    linkToSignInScreen.setClickable(false);

                    if (null != baseFragmentStatusListener) {
                        baseFragmentStatusListener
                                .requestLoadFragment(LinkType.SIGN_IN);
                    }
                }
            });
        }

        final TextView linkToResetPasswordScreen = (TextView) inflatedView.findViewById(R.id.sign_up_link_to_reset_password_link);
        CommonUtils.setTextViewStyle(getActivity().
                        getApplicationContext(), linkToResetPasswordScreen,
                TextViewTypes.LINKS);
        if (null != linkToResetPasswordScreen) {
            linkToResetPasswordScreen.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
            // Highlights and disables the link, then asks the status listener, if any, to load the
            // forgot-password screen.
            linkToResetPasswordScreen.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable
                            (Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
                    wordToSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0,
                            wordToSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToResetPasswordScreen.setText(wordToSpan);
                    linkToResetPasswordScreen.setClickable(false);

                    if (null != baseFragmentStatusListener) {
                        baseFragmentStatusListener
                                .requestLoadFragment(LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD);
                    }
                }
            });
        }

        // With the DEFAULT login flow the sign-in link is hidden, matching onSignUpSuccess, which
        // then opens the sign-in activity itself; other flows show the link with its HTML text.
        if(incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            if(linkToSignInScreen != null) {
                linkToSignInScreen.setVisibility(View.GONE);
            }
        } else {
            if(linkToSignInScreen != null) {
                linkToSignInScreen.setText(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
            }
        }

        // With referrals enabled the section is shown and its field kept for getReferralCode;
        // otherwise the section is hidden and referralCodeEditText stays null, so no code is sent.
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            referralCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_referral_code);
            referralCodeLinearLayout.setVisibility(View.VISIBLE);
            referralCodeEditText = (EditText) inflatedView.findViewById(R.id.sign_up_referral_code_value);
            CommonUtils.setTextViewStyle(appContext,
                    referralCodeEditText, TextViewTypes.EDIT_TEXT);

        } else {
            try {
                referralCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_referral_code);
                // No null check here, so a layout without this id would fail on setVisibility; a
                // NoSuchFieldError from the lookup is logged and ignored.
                referralCodeLinearLayout.setVisibility(View.GONE);
            } catch (NoSuchFieldError exception) {
                Log.d(TAG, "Exception Occurred: " + exception.getMessage());
            }
        }

        // Postal code follows the same pattern: shown and wired when the brand requires it,
        // otherwise hidden and postalCodeEditText left null, which makes getPostalCode return
        // null.
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            postalCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_postal_code);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
            postalCodeEditText = (EditText) inflatedView.findViewById(R.id.sign_up_postal_code_value);
            CommonUtils.setTextViewStyle(appContext,
                    postalCodeEditText, TextViewTypes.EDIT_TEXT);

        } else {
            try {
                postalCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_postal_code);
                if (postalCodeLinearLayout != null) {
                    postalCodeLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError exception) {
                Log.d(TAG, "Exception Occurred: " + exception.getMessage());
            }
        }

        // The access-code section is wired only when the brand requires a code; onClick then
        // routes the submission through verifyAccessCode instead of straight to signUp.
        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            accessCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_access_code);
            accessCodeLinearLayout.setVisibility(View.VISIBLE);
            accessCodeEditText = (EditText) inflatedView.findViewById(R.id.sign_up_access_code_value);
            CommonUtils.setTextViewStyle(appContext,
                    accessCodeEditText, TextViewTypes.EDIT_TEXT);
        } else {
            try {
                accessCodeLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_access_code);
                if (accessCodeLinearLayout != null) {
                    accessCodeLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError exception) {
                Log.d(TAG, "Exception Occurred: " + exception.getMessage());
            }
        }

        // Extended attributes add the category check boxes and option-one field; their states are
        // read back by getExtendedAttributes only when the same flag is on.
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {

            categoryListLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_option_category_list);
            categoryListLinearLayout.setVisibility(View.VISIBLE);
            TextView categoryListLabel = (TextView) inflatedView.findViewById(R.id.sign_up_option_category_list_label);
            CommonUtils.setTextViewStyle(appContext, categoryListLabel, TextViewTypes.EDIT_TEXT);
            categoryListOptionOneCheckBox = (CheckBox) inflatedView.findViewById(R.id.sign_up_option_category_list_option_one);
            CommonUtils.setTextViewStyle(appContext,
                    categoryListOptionOneCheckBox, TextViewTypes.EDIT_TEXT);
            categoryListOptionTwoCheckBox = (CheckBox) inflatedView.findViewById(R.id.sign_up_option_category_list_option_two);
            CommonUtils.setTextViewStyle(appContext,
                    categoryListOptionTwoCheckBox, TextViewTypes.EDIT_TEXT);
            categoryListOptionThreeCheckBox = (CheckBox) inflatedView.findViewById(R.id.sign_up_option_category_list_option_three);
            CommonUtils.setTextViewStyle(appContext,
                    categoryListOptionThreeCheckBox, TextViewTypes.EDIT_TEXT);
            categoryListOptionFourCheckBox = (CheckBox) inflatedView.findViewById(R.id.sign_up_option_category_list_option_four);
            CommonUtils.setTextViewStyle(appContext,
                    categoryListOptionFourCheckBox, TextViewTypes.EDIT_TEXT);
            categoryListOptionFiveCheckBox = (CheckBox) inflatedView.findViewById(R.id.sign_up_option_category_list_option_five);
            CommonUtils.setTextViewStyle(appContext,
                    categoryListOptionFiveCheckBox, TextViewTypes.EDIT_TEXT);

            optionOneLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_option_one);
            optionOneLinearLayout.setVisibility(View.VISIBLE);
            optionOneEditText = (EditText) inflatedView.findViewById(R.id.sign_up_layout_option_one_value);
            CommonUtils.setTextViewStyle(appContext,
                    optionOneEditText, TextViewTypes.EDIT_TEXT);

        } else {
            try {
                categoryListLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_option_category_list);
                if (categoryListLinearLayout != null) {
                    categoryListLinearLayout.setVisibility(View.GONE);
                }

                optionOneLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.sign_up_layout_option_one);
                if (optionOneLinearLayout != null) {
                    optionOneLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError exception) {
                Log.d(TAG, "Exception Occurred: " + exception.getMessage());
            }
        }

        // Order-authentication mode shows the extra order block and attaches a mask listener to
        // the phone field. When the earlier block at the top of the phone setup also ran, this is
        // a second listener on the same field.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            orderAdditionalValuesLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.fragment_sign_up_additional_order_items_layout);
            orderAdditionalValuesLinearLayout.setVisibility(View.VISIBLE);

            phoneNumberMaskedEditText = (EditText) inflatedView.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText,
                    TextViewTypes.EDIT_TEXT);
            MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {

                @Override
                public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {

                }
            });

            phoneNumberMaskedEditText.addTextChangedListener(listener);
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text);

            addressEditText = (EditText) inflatedView.findViewById(R.id.fragment_sign_up_address_edit_text);
            CommonUtils.setTextViewStyle(appContext, addressEditText,
                    TextViewTypes.EDIT_TEXT);
            aptSuiteEditText = (EditText) inflatedView.findViewById(R.id.fragment_sign_up_apt_suite_edit_text);
            CommonUtils.setTextViewStyle(appContext, aptSuiteEditText,
                    TextViewTypes.EDIT_TEXT);

            // Without arguments the address and apartment fields stay visible, empty and editable;
            // with arguments, the current order type from OrderManager decides what to do with
            // them.
            if (null != getArguments()) {
                Bundle extras = getArguments();
                orderType = OrderManager.getOrderManagerInstance().getOrderType();

                // For delivery orders a non-empty address or apartment from the arguments is
                // filled in and disabled so it cannot diverge from the delivery details; empty or
                // missing values leave the field editable.
                if (orderType == OrderType.ORDER_TYPE_DELIVERY) {
                    if (extras.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS)) {
                        addreFromDelivery = extras.getString(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS);
                        if (null != addreFromDelivery && !addreFromDelivery.equals("")) {
                            addressEditText.setText(addreFromDelivery);
                            addressEditText.setEnabled(false);
                        }
                    }
                    if (extras.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_APT)) {
                        aptFromDelivery = extras.getString(EXTRAS_SIGN_UP_FRG_ORDER_APT);
                        if (null != aptFromDelivery && !aptFromDelivery.equals("")) {
                            aptSuiteEditText.setText(aptFromDelivery);
                            aptSuiteEditText.setEnabled(false);
                        }
                    }

                } else {
                    // Non-delivery orders do not need an address, so both fields are hidden.
                    addressEditText.setVisibility(View.GONE);
                    aptSuiteEditText.setVisibility(View.GONE);
                }
            }
        } else {
            try {
                phoneNumberMaskedEditText = (EditText) inflatedView.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
                if (phoneNumberMaskedEditText != null) {
                    CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText,
                            TextViewTypes.EDIT_TEXT);
                    phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                    // Outside order mode the hint tells the user whether the brand requires the
                    // phone number; isSignInDataValid applies the matching rule.
                    if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                        phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_required);
                    } else {
                        phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_optional);
                    }
                    MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {

                        @Override
                        public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {

                        }
                    });

                    phoneNumberMaskedEditText.addTextChangedListener(listener);
                    phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                }
            } catch (NoSuchFieldError error) {
                Log.v(TAG, "Exception");
                error.printStackTrace();
            }
        }
        // When gender is optional the two-way switch is hidden and the text field becomes a click
        // target that opens the selection dialog; when it is required the switch stays and
        // getGenderSelected reads it.
        if (!incentivioAplication.getBrand().isGenderRequired()) {
            if (genderSwitch != null) {
                genderSwitch.setVisibility(View.GONE);
            }
            if (genderLayout != null) {
                genderLayout.setVisibility(View.VISIBLE);
            }

            if (null != optionalGenderEditText) {
                optionalGenderEditText.setFocusable(false);
                optionalGenderEditText.setClickable(true);
                optionalGenderEditText.setOnClickListener(this);
            }
        }

        return inflatedView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 Intent intent) {

        // Only a RESULT_OK answer to request 8448 copies the box states back and restores the
        // terms caption and its clickability; a missing intent leaves both boxes as they were.
        if (requestCode == 8448
                && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                boolean isTermsOFUse = intent.getBooleanExtra(
                        "tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isTermsOFUse);
                boolean isEmailSubscribe = intent.getBooleanExtra(
                        "es_key_is_checked", false);
                if (emailSubscribeCheckBox != null) {
                    emailSubscribeCheckBox.setChecked(isEmailSubscribe);
                }
            }
            termsOfUse
                    .setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStop() {

        // Dismissing the progress dialog on stop keeps it from staying attached to a window that
        // is going away.
        super.onStop();
        // destroying the progressbar if showing
        stopProgressDialog();
    }

    @Override
    public void onDestroy() {

        try {
            // unbindService throws when the connection is not bound, so the exception is printed
            // and destruction continues.
            getActivity().unbindService(userSignUpServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the static flag so a later instance of this fragment does not start with the
        // earlier choice.
        isIdRatherNotSaySelectedForDOB = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View anchorView) {

        // Sign-up tap: nothing is sent unless every check passes. The rather-not-say choices are
        // saved as boolean preferences first, then the brand flag decides whether the access code
        // is verified before signUp runs.
        if (anchorView == signUpButton) {
            if (isSignInDataValid()) {
                clearErrorText();
                if (isIdRatherNotSaySelectedForGender) {
                    CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_gender_pref_key", true);
                }
                if (isIdRatherNotSaySelectedForDOB) {
                    CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_dob_pref_key", true);
                }

                if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
                    verifyAccessCode();
                } else {
                    signUp();
                }
            }
        } else if (anchorView.getId() == R.id.dob) {
            openDatePicker();
        } else if (anchorView.getId() == R.id.sign_up_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        }

    }

    /**
     * Clears the error markers on the name, email, birth date, password and terms fields; phone,
     * access code and postal code markers are left as the validator set them.
     */
    private void clearErrorText() {

        if (null != firstNameEditText) {
            firstNameEditText.setError(null);

        }
        if (null != lastNameEditText) {
            lastNameEditText.setError(null);

        }
        emailEditText.setError(null);
        if (null != dobEditText) {
            dobEditText.setError(null);

        }
        confirmPasswordEditText.setError(null);
        passwordEditText.setError(null);
        termsOfUseCheckBox.setError(null);
    }

    /**
     * The picker is only shown when it is not already added, so a quick second tap does not show
     * it twice; resetSelection runs first so a fresh pick is accepted.
     */
    private void openDatePicker() {

        // Creates a new DatePickerFragment instance
        if (null == datePickerFragment) {
            datePickerFragment = new DatePickerFragment();
        }

        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            datePickerFragment.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * Builds and sends the sign-up request when a connection is available; otherwise it marks a
     * sign-up error and shows a no-internet dialog whose retry calls signUp again.
     */
    private void signUp() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            String userFirstName = null;
            String userFirstNameSegment = null;
            SignUpRequest signUpRequest;
            if (null != firstNameEditText) {
                userFirstNameSegment = firstNameEditText.getText()
                        .toString().trim();
                // A blank first or last name is sent as null rather than an empty string.
                if (null != userFirstNameSegment
                        && !userFirstNameSegment.trim().equalsIgnoreCase("")) {
                    userFirstName = userFirstNameSegment;
                }
            }
            String userLastName = null;
            String userLastNameSegment = null;
            if (null != lastNameEditText) {
                userLastNameSegment = lastNameEditText.getText().toString()
                        .trim();
                if (null != userLastNameSegment
                        && !userLastNameSegment.trim().equalsIgnoreCase("")) {
                    userLastName = userLastNameSegment;
                }
            }
            // Language and channel are fixed values; gender, birth date, referral code and
            // extended attributes come from the helper methods below, each of which may return
            // null when its field is unused.
            signUpRequest = new SignUpRequest(
                    userFirstName, userLastName, emailEditText
                    .getText().toString().trim(), "EN",
                    "THROUGH_AN_ANDROID", getGenderSelected(), getDOBSelected(),
                    passwordEditText.getText().toString().trim(), getReferralCode(), getExtendedAttributes());

            // An Address is always attached; its postal code is null unless the brand requires one
            // and the field is filled.
            Address address = new Address();
            address.setPostalCode(getPostalCode());
            signUpRequest.setAddress(address);
            // The phone number is attached in order mode and whenever the phone field exists; an
            // empty field yields a single space from getPhoneNumber.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            } else if (null != phoneNumberMaskedEditText) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            }
            try {
                // The progress dialog appears only after the call is handed to the service without
                // throwing; a thrown exception is printed and marks a sign-up error but shows no
                // dialog.
                userSignUpService.signUp(signUpRequest);
                showProgressDialog();
            } catch (IncentivioException incentivioException) {
                incentivioException.printStackTrace();
                isSignUpError = true;
            }
        } else {
            isSignUpError = true;
            CommonUtils.displayAlertDialog(
                    getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Asks the service to check the access code; the answer arrives at verifyAccessCodeListener.
     * When the service is not yet bound nothing is sent and no progress dialog appears, and a
     * missing connection shows the no-internet dialog with retry.
     */
    private void verifyAccessCode() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (userSignUpService != null) {
                    userSignUpService
                            .setVerifyAccessCodeListener(verifyAccessCodeListener);
                    // The code text is sent as typed, without trimming, though validation checked
                    // the trimmed text for emptiness.
                    userSignUpService.verifyAccessCode(
                            accessCodeEditText.getText().toString());
                    showProgressDialog();
                }
            } catch (IncentivioException incentivioException) {
                incentivioException.printStackTrace();
                stopProgressDialog();
            }
        } else {
            isVerifyAccessCodeError = true;
            CommonUtils.displayAlertDialog(
                    getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    /**
     * Builds the extra key-value pairs sent with sign-up; keys and several values come from string
     * resources. With every optional flag off, the map holds only the affiliation entry.
     */
    private HashMap<String, String> getExtendedAttributes() {
        HashMap<String, String> extendedAttributes = new HashMap<String, String>();

        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {

            if (null != optionOneEditText && !optionOneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), optionOneEditText.getText().toString().trim());
            } else {
                // A blank option-one field is still sent, as a key with a null value.
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }

            ArrayList<String> selectedOptions = new ArrayList<>();

            if (categoryListOptionOneCheckBox != null && categoryListOptionOneCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_one));
            }

            if (categoryListOptionTwoCheckBox != null && categoryListOptionTwoCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_two));
            }

            if (categoryListOptionThreeCheckBox != null && categoryListOptionThreeCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_three));
            }

            if (categoryListOptionFourCheckBox != null && categoryListOptionFourCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_four));
            }

            if (categoryListOptionFiveCheckBox != null && categoryListOptionFiveCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_five));
            }

            // Selected categories become a bracketed list of single-quoted names: options one and
            // three checked give ['<one>','<three>'], and none checked gives [].
            String categoryValue = "[";

            for (int i = 0; i < selectedOptions.size(); i++) {
                categoryValue += ("'" + selectedOptions.get(i) + "'");
                if(i < selectedOptions.size()-1){
                    categoryValue += ",";
                }
            }

            categoryValue += "]";

            extendedAttributes.put(getResources().getString(R.string.sign_up_option_category_list_option_value), categoryValue);
        }

        // The postal code also goes in here, as null when blank, besides being set on the
        // request's Address.
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            extendedAttributes.put(getResources().getString(R.string.sign_up_postal_code_attribute_key), getPostalCode());
        }

        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {

            if (null != favoriteMovieEditText && !favoriteMovieEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), favoriteMovieEditText.getText().toString().trim());
            } else {
                // Blank movie fields are sent as empty strings rather than left out.
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), "");
            }

            if (null != favoriteMovieQuoteEditText && !favoriteMovieQuoteEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }

            if (null != barDisplayCheckBox) {
                if (barDisplayCheckBox.isChecked()) {
                    // A checked bar-display box stores FALSE and an unchecked one TRUE under this
                    // key.
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "FALSE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");
                }
            }

        }

        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            if (null != emailSubscribeCheckBox) {
                // A checked subscribe box stores TRUE and an unchecked one FALSE; when the box was
                // never looked up no entry is added.
                if (emailSubscribeCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "TRUE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "FALSE");
                }
            }
        }

        // The affiliation entry is added on every call, whatever the brand flags.
        extendedAttributes.put(getResources().getString(R.string.sign_up_user_affiliation_attribute_key), getResources().getString(R.string.sign_up_user_affiliation_attribute_value));
        return extendedAttributes;
    }

    /**
     * Returns the trimmed referral code, or null when referrals are off, the field was never
     * looked up, or it is blank.
     */
    private String getReferralCode() {
        String referralCode = null;
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            if (null != referralCodeEditText && !referralCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                referralCode = referralCodeEditText.getText().toString().trim();
            }

        }
        return referralCode;
    }

    /**
     * Returns the trimmed postal code, or null when the brand does not require one, the field is
     * missing or it is blank.
     */
    private String getPostalCode() {
        String postalCode = null;
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            if (null != postalCodeEditText && !postalCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                postalCode = postalCodeEditText.getText().toString().trim();
            }

        }
        return postalCode;
    }

    /**
     * Strips every non-digit from the masked text, so (555) 123-4567 gives 5551234567. Empty text
     * gives a single space, which callers compare against to detect that no number was entered.
     */
    private String getPhoneNumber() {
        String phoneNumbersSegment = null;
        phoneNumbersSegment = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        if (phoneNumbersSegment.matches("")) {
            return " ";
        }
        return phoneNumbersSegment;

    }

    /**
     * Counts the digits in the phone field, for example 10 for (555) 123-4567; validation needs at
     * least 10.
     */
    private int getPhoneNumbersCount() {

        String number = phoneNumberMaskedEditText.getText().toString();
        return (number.replaceAll("[^0-9]", "")).length();
    }


    /**
     * Handles buttons on the alert dialogs shown by this fragment. CUSTOM_ERROR dialogs ignore
     * every button; for the others only RETRY does anything.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent event,
                                               CustomAlertDialogType type) {

            if (type != CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // isSignUpError is checked first, so when both flags are set the retry
                        // re-runs sign-up after validating again; otherwise a verify error re-runs
                        // the access-code check.
                        if (isSignUpError) {
                            if (isSignInDataValid()) {
                                signUp();
                            }
                        } else if (isVerifyAccessCodeError) {
                            verifyAccessCode();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sign-up result from the service. It dismisses the progress dialog and clears the error flag,
     * stores credentials only for a verified account, then either restarts at the sign-in screen
     * or reports success to the status listener.
     */
    @Override
    public void onSignUpSuccess(SignUpResponse signUpResponse) {

        stopProgressDialog();
        isSignUpError = false;

        if (signUpResponse.isVerified()) {
            saveUserCredentials();
        }

        // With the DEFAULT login flow the user gets a toast and a new sign-in activity flagged
        // with isSignUp, and this activity is finished so back does not return to the form.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            Toast.makeText(IncentivioAplication.getContext(), R.string.sign_up_successfully_notification, Toast.LENGTH_LONG).show();
            Intent signInIntent = new Intent(getActivity(), SignInActivity.class).putExtra("isSignUp", true);
            getActivity().startActivity(signInIntent);
            getActivity().overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            getActivity().finish();
        } else {
            // In order mode the entered name, email and digits-only phone become the order's
            // customer in OrderManager before success is reported.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                Customer customer = new Customer();
                customer.setEmail(emailEditText.getText().toString());
                customer.setFirstName(firstNameEditText.getText().toString());
                customer.setLastName(lastNameEditText.getText().toString());
                customer.setPhone(getPhoneNumber());
                OrderManager.getOrderManagerInstance().setCustomer(customer);

            }

            if (null != baseFragmentStatusListener) {

                // The third argument is true when the account is not verified, letting the
                // listener treat an unverified sign-up differently.
                baseFragmentStatusListener.isProcessSuccessful(
                        ProcessType.SIGN_UP, true, !signUpResponse.isVerified());
            }
        }
    }

    @Override
    public void onSignUpError(IncentivioException incentivioException) {

        stopProgressDialog();
        isSignUpError = true;

        // The server's description is shown only when the message is non-empty and is neither
        // Error nor Exception Occurred, and the description is non-empty and not Error. An
        // Exception Occurred message whose description mentions javax.net.ssl.SSLException is
        // shown as no internet; everything else gets the generic dialog.
        if (null != incentivioException
                && null != incentivioException.getErrorMessage()
                && !incentivioException.getErrorMessage().equals("")
                && !incentivioException.getErrorMessage().equalsIgnoreCase("Error")
                && !incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                && null != incentivioException.getErrorDescription()
                && !incentivioException.getErrorDescription()
                .equalsIgnoreCase("Error")
                && !incentivioException.getErrorDescription()
                .equalsIgnoreCase("")) {

            // Display error dialog with appropriate text.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(getActivity().getApplicationContext()));

        } else if (null != incentivioException && null != incentivioException.getErrorMessage() && incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && null != incentivioException.getErrorDescription() && incentivioException.getErrorDescription().contains("javax.net.ssl.SSLException")) {
            // NO internet connection
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);

        } else {
            // Display generic error dialog
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);

        }
    }

    /**
     * Creates and shows a non-cancelable, untitled progress dialog only when none is held, so
     * repeated calls show just one.
     */
    @SuppressWarnings("deprecation")
    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //change the message from the res file
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog only when it is showing; every callback and onStop call
     * this.
     */
    private void stopProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks every field and sets or clears its error marker. It does not stop at the first
     * failure, so all problems are flagged in one pass; on any failure the scroll view scrolls
     * toward the bottom.
     */
    private boolean isSignInDataValid() {

        boolean isValid = true;

        // Brand-required names must be non-blank after trimming; when the brand does not require a
        // name, its field is not checked here.
        if (incentivioAplication.getBrand().isFirstNameRequired()) {
            if (null != firstNameEditText) {
                if (null == firstNameEditText.getText()
                        || Validator.isEmpty(firstNameEditText.getText()
                        .toString().trim())) {
                    isValid = false;
                    firstNameEditText
                            .setError(getString(R.string.first_name_empty_error));
                } else {
                    firstNameEditText.setError(null);
                }
            }
        }

        if (incentivioAplication.getBrand().isLastNameRequired()) {
            if (null != lastNameEditText) {
                if (null == lastNameEditText.getText()
                        || Validator.isEmpty(lastNameEditText.getText()
                        .toString().trim())) {
                    isValid = false;
                    lastNameEditText
                            .setError(getString(R.string.last_name_empty_error));
                } else {
                    lastNameEditText.setError(null);
                }
            }
        }
        // Order mode requires both names whatever the brand flags say, plus a phone number of at
        // least 10 digits.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {

            if (null != firstNameEditText.getText() && firstNameEditText.getText().toString().trim().length() > 0) {
                firstNameEditText.setError(null);
            } else {
                isValid = false;
                firstNameEditText
                        .setError(getString(R.string.first_name_empty_error));
            }
            if (null != lastNameEditText.getText() && lastNameEditText.getText().toString().trim().length() > 0) {
                lastNameEditText.setError(null);
            } else {
                isValid = false;
                lastNameEditText
                        .setError(getString(R.string.last_name_empty_error));
            }
            if (null != phoneNumberMaskedEditText && null != phoneNumberMaskedEditText.getText()
                    && (phoneNumberMaskedEditText.getText().toString().equals("")
                    || getPhoneNumbersCount() < 10 || getPhoneNumber().equalsIgnoreCase(" "))) {
                isValid = false;
                phoneNumberMaskedEditText
                        .setError(getString(R.string.phone_number_invalid_error));

            }
        }
        // Email must be non-blank and pass Validator.isValidEmail after trimming; empty and
        // malformed input get different messages.
        if (emailEditText.getText() != null
                && !emailEditText.getText().toString().trim().equals("")) {
            if (Validator.isValidEmail(emailEditText.getText().toString()
                    .trim())) {
                emailEditText.setError(null);
            } else {
                isValid = false;
                emailEditText.setError(getString(R.string.email_invalid_error));
            }
        } else {
            isValid = false;
            emailEditText.setError(getString(R.string.email_empty_error));
        }
        if (passwordEditText.getText() != null
                && Validator.isValidPassword(passwordEditText.getText()
                .toString())) {
            passwordEditText.setError(null);
        } else {
            isValid = false;
            passwordEditText
                    .setError(getString(R.string.password_invalid_error));
        }
        // Confirmation must be a valid password and match the password exactly, untrimmed; any
        // mismatch shows the mismatch message.
        if (confirmPasswordEditText.getText() != null
                && Validator.isValidPassword(confirmPasswordEditText.getText()
                .toString())
                && passwordEditText.getText().toString()
                .equals(confirmPasswordEditText.getText().toString())) {
            confirmPasswordEditText.setError(null);
        } else {
            isValid = false;
            confirmPasswordEditText
                    .setError(getString(R.string.password_mismatch_error));
        }
        // A required birth date only needs non-empty field text, which the date picker fills.
        if (incentivioAplication.getBrand().isDOBRequired()) {
            if (null != dobEditText) {
                if (null == dobEditText.getText()
                        || Validator.isEmpty(dobEditText.getText().toString()
                        .trim())) {
                    isValid = false;
                    dobEditText.setError("Please select your date of birth");
                } else {
                    dobEditText.setError(null);
                }
            }
        }

        if (null != phoneNumberMaskedEditText) {
            if (!incentivioAplication.getBrand().isPhoneNumberRequired()) {
                // Optional phone: an empty field passes because getPhoneNumber returns a space; a
                // partial number such as 555 (3 digits) fails; 10 or more digits pass.
                if ((phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10) && !getPhoneNumber().equalsIgnoreCase(" ")) {
                    isValid = false;
                    phoneNumberMaskedEditText
                            .setError(getString(R.string.phone_number_invalid_error));
                }
            }
        }
        if (null != phoneNumberMaskedEditText) {
            if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                // Required phone: fewer than 10 digits fails, including an empty field.
                if ((phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10)) {
                    isValid = false;
                    phoneNumberMaskedEditText
                            .setError(getString(R.string.phone_number_invalid_error));
                }
            }
        }
        if (!termsOfUseCheckBox.isChecked()) {
            isValid = false;
            termsOfUseCheckBox
                    .setError(getString(R.string.terms_of_use_not_accept_error));
        } else {
            termsOfUseCheckBox.setError(null);
        }

        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            if (null != accessCodeEditText) {
                if (null == accessCodeEditText.getText()
                        || Validator.isEmpty(accessCodeEditText.getText()
                        .toString().trim())) {
                    isValid = false;
                    accessCodeEditText
                            .setError(getString(R.string.access_code_empty_error));
                } else {
                    accessCodeEditText.setError(null);
                }
            }
        }

        // A blank postal code is accepted and its marker cleared; a non-blank one must pass
        // Validator.isValidPostalCode.
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            if (null != postalCodeEditText) {
                if (null == postalCodeEditText.getText()
                        || Validator.isEmpty(postalCodeEditText.getText()
                        .toString().trim())) {
                    postalCodeEditText.setError(null);
                } else {
                    if (Validator.isValidPostalCode(postalCodeEditText.getText().toString()
                            .trim())) {
                        postalCodeEditText.setError(null);
                    } else {
                        isValid = false;
                        postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                    }

                }
            }
        }

        if (!isValid) {
            // Scrolls to the parent's bottom coordinate so the user is moved toward the lower
            // fields and the submit button when something failed.
            parentLayout.scrollTo(0, parentLayout.getBottom());
        }

        return isValid;
    }

    /**
     * Returns the stored year-month-day string, or null when no date was picked or the field shows
     * the rather-not-say caption.
     */
    private String getDOBSelected() {

        return (!(dateOfBirth.equalsIgnoreCase("") || dobEditText.getText().toString().trim().equalsIgnoreCase(getString(R.string.dob_optional_selection_i_d_rather_not_say_text))) ? dateOfBirth : null);

    }

    /**
     * Single-choice dialog over the resource list with nothing preselected; a pick writes the item
     * text into the field and closes the dialog, and getGenderSelected later maps that text back.
     */
    private void openGenderSelectionDialog() {

        final String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_optional_gender_dialog_title).setSingleChoiceItems(adapter, -1, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Choosing rather-not-say sets the flag that onClick saves as a
                                // preference; choosing another item afterwards does not clear it.
                                if (genderItems[which].equalsIgnoreCase(getString(R.string.gender_optional_selection_i_d_rather_not_say_text))) {
                                    isIdRatherNotSaySelectedForGender = true;
                                }
                                optionalGenderEditText.setText(genderItems[which]);
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Required gender comes from the switch, checked meaning FEMALE. Optional gender is matched
     * case-insensitively against the female and male captions; any other text, including
     * rather-not-say or empty, gives null.
     */
    private String getGenderSelected() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGenderRequired()) {
            return (genderSwitch.isChecked() ? "FEMALE" : "MALE");
        } else if (null != optionalGenderEditText) {
            if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.optional_gender_selection_female_text))) {
                return "FEMALE";
            } else if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.optional_gender_selection_male_text))) {
                return "MALE";
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /*
		 * Save user into app's shared preference.
		 */
    private void saveUserCredentials() {

        // Writes remember-me and automatic sign-in flags, the trimmed email and the result of
        // CommonUtils.encryptPassword into the private myPreference file; commit writes
        // synchronously before onSignUpSuccess goes on to navigate.
        SharedPreferences.Editor prefEditor = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean("remember_me", true);
        prefEditor.putBoolean("automatic_sign_in", true);
        prefEditor.putString("username", emailEditText.getText().toString()
                .trim());
        prefEditor.putString("password", CommonUtils.encryptPassword(passwordEditText.getText().toString()));
        prefEditor.commit();

    }

    /**
     * Every activity started for a result from this fragment, including the terms screen, also
     * plays the screen-up transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }


}
