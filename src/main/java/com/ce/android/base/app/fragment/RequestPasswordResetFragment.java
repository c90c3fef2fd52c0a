/*
 * Lets a user ask for a password reset mail and then returns them to the screen they came from.
 * The send button checks the trimmed email. requestPasswordReset then checks connectivity, starts
 * the intent service with the email and shows a modal progress dialog. The service answers with a
 * local broadcast to resetReceiver, which is registered in onCreate and unregistered in onDestroy.
 * The receiver dismisses the dialog and shows the sent note, the backend's message or a generic
 * error. The isResetRequested flag lets the alert listener tell the sent note's OK from an error's
 * OK, so only the sent note's OK asks the host to load sign-up or sign-in.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.core.services.user.RequestPasswordResetRequestIntentService;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;

/**
 * RequestPasswordResetFragment
 * <p/>
 * Asks the backend to mail a password reset link to the typed email
 * (RequestPasswordResetRequestIntentService). Once the mail is sent, the host is asked for the
 * screen named by the argument "req_pwd_reset_frg_key_return_frg": sign-up or sign-in.
 */
public class RequestPasswordResetFragment extends BaseFragment {

    private static final String TAG = RequestPasswordResetFragment.class.getSimpleName();

    /**
     * Argument key for the return screen: only RETURN_FRAGMENT_SIGN_UP leads to sign-up, while any
     * other value, a missing value or missing arguments lead to sign-in.
     */
    public static final String KEY_RETURN_FRAGMENT = "req_pwd_reset_frg_key_return_frg";
    public static final String RETURN_FRAGMENT_SIGN_UP = "req_pwd_reset_frg_return_frg_sign_up";
    public static final String RETURN_FRAGMENT_SIGN_IN = "req_pwd_reset_frg_return_frg_sign_in";

    /**
     * Read on each click for validation and again in requestPasswordReset, so a retry sends
     * whatever the field holds at that moment.
     */
    private EditText emailEditText;
    /**
     * Non-null only while a request is pending; showProgressDialog treats null as "none showing",
     * so repeated calls never stack dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only when a reset mail is confirmed and never cleared again; it gates navigation on OK.
     */
    private boolean isResetRequested = false;

    /**
     * The one answer of the reset request.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is stopped before the attachment check, so it is dismissed even when the
            // fragment has already left its activity.
            stopProgressDialog();
            // getString and the fragment manager need an attached fragment, so a late answer shows
            // nothing.
            if (getActivity() == null) {
                return;
            }
            // A broadcast without the is_error extra counts as a success.
            if (!intent.getBooleanExtra("is_error", false)) {
                isResetRequested = true;
                // The success text is shown through the CUSTOM_ERROR alert type.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.request_password_reset_success_text), false);
            } else {
                String code = intent.getStringExtra("incentivio_code");
                String message = intent.getStringExtra("incentivio_message");
                Log.d(TAG, "Password reset not requested: " + code);
                // The backend's message is shown only when both code and message are present and
                // the code is not "Exception Occurred."; for example, a null code or that exact
                // code falls through to the generic error.
                if (message != null && code != null && !"Exception Occurred.".equals(code)) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.CUSTOM_ERROR, message);
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        }
    };

    /**
     * OK on the "mail sent" note returns to the screen the user came from; Retry sends again.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
            // Retry sends again with the field's current text and goes through the connectivity
            // check once more.
            if (buttonEvent == ButtonEvent.RETRY) {
                requestPasswordReset();
            } else if (buttonEvent == ButtonEvent.OK && isResetRequested && baseFragmentStatusListener != null) {
                boolean isFromSignUp = getArguments() != null
                        && RETURN_FRAGMENT_SIGN_UP.equals(getArguments().getString(KEY_RETURN_FRAGMENT));
                baseFragmentStatusListener.requestLoadFragment(isFromSignUp ? LinkType.SIGN_UP : LinkType.SIGN_IN);
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager.
     */
    public RequestPasswordResetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the receiver lives as long as the
        // fragment; onDestroy must unregister it from the same application-context manager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(resetReceiver,
                new IntentFilter(RequestPasswordResetRequestIntentService.BROADCAST_ACTION_REQ_PWD_RESET_REQ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_request_password_reset, container, false);
        CommonUtils.setupSurface(view, getActivity());
        Context context = getActivity().getApplicationContext();

        TextView descriptionTextView = (TextView) view.findViewById(R.id.request_password_reset_description);
        CommonUtils.setTextViewStyle(context, descriptionTextView, TextViewTypes.SHORT_DESCRIPTION);
        emailEditText = (EditText) view.findViewById(R.id.request_password_reset_email);
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewTypes.EDIT_TEXT);
        Button sendButton = (Button) view.findViewById(R.id.request_password_reset_button);
        CommonUtils.setTextViewStyle(context, sendButton, TextViewTypes.BUTTON);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that surrounding spaces neither fail validation nor get sent;
                // requestPasswordReset trims the same way.
                String email = emailEditText.getText().toString().trim();
                if (Validator.isEmpty(email)) {
                    emailEditText.setError(getString(R.string.email_empty_error));
                } else if (!Validator.isValidEmail(email)) {
                    emailEditText.setError(getString(R.string.email_invalid_error));
                } else {
                    // Clears an error left from an earlier failed check before sending.
                    emailEditText.setError(null);
                    requestPasswordReset();
                }
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop; a later answer's stopProgressDialog call then finds the field null
        // and does nothing more.
        stopProgressDialog();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(resetReceiver);
        super.onDestroy();
    }

    private void requestPasswordReset() {
        // Without a connection no service is started and the NO_INTERNET alert is shown instead.
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        Intent intent = new Intent(getActivity(), RequestPasswordResetRequestIntentService.class);
        intent.putExtra(RequestPasswordResetRequestIntentService.EXTRA_REQ_PWD_RESET_REQ,
                new RequestPasswordResetRequest(emailEditText.getText().toString().trim()));
        getActivity().startService(intent);
        // The dialog is not cancellable, so it stays up until the broadcast answer arrives or the
        // fragment stops.
        showProgressDialog();
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // isShowing avoids dismissing a dialog that is already closed; the field is cleared either
        // way, so the next show creates a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
