/*
 * Signs a user in with email and password through the SDK's AuthenticationService, bound in
 * onCreateView and unbound in onDestroy. Until that binding connects, authenticationService is
 * null and a sign-in attempt shows the generic error. A button click validates the fields, and
 * signIn then makes this fragment the service's listener and sends the request. The success or
 * error callback closes the progress dialog. It then either stores the session and credentials and
 * tells the host, or picks an error dialog whose Retry calls signIn again.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.util.LocalBinder;

/**
 * SignInFragment
 * <p/>
 * Email and password sign-in (OAuth password grant through AuthenticationService). A success
 * starts the session (IncentivioAplication.processAuthenticationSuccess), keeps or forgets the
 * credentials by "remember me", and is reported to the host as SIGN_IN. The links ask the host
 * for the sign-up and forgot-password screens. The argument "isSignUp" tells that the user comes
 * from a sign-up: a note says so and the new account's email is filled in.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener, AuthenticationServiceListener {

    private static final String TAG = SignInFragment.class.getSimpleName();

    /**
     * Argument: true when the user has just signed up.
     */
    public static final String ARG_IS_SIGN_UP = "isSignUp";

    /**
     * Code of the backend's answer to a wrong email or password.
     */
    private static final String ERROR_INVALID_GRANT = "invalid_grant";

    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckBox;
    private Button signInButton;
    /**
     * Non-null only while a request is outstanding; showProgressDialog creates it once and
     * stopProgressDialog clears it, so repeated shows do not stack dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the arguments in onCreateView; it decides the note and the email prefill, and goes
     * to the host with the SIGN_IN result.
     */
    private boolean isSignUp = false;
    /**
     * Null until the binding connects and after a disconnect; signIn checks it before use.
     */
    private AuthenticationService authenticationService;

    private ServiceConnection authenticationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the field null, so signIn keeps showing the generic error.
            if (service != null) {
                authenticationService = ((LocalBinder<AuthenticationService>) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            authenticationService = null;
        }
    };

    /**
     * Retry on a no-internet or generic error signs in again with the same fields.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
            // Any other button only closes the dialog. Every alert here shares this listener, so a
            // RETRY from any of them resends whatever the fields now hold, without validation.
            if (buttonEvent == ButtonEvent.RETRY) {
                signIn();
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager.
     */
    public SignInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        CommonUtils.setupSurface(view, getActivity());
        // The application context is used for the styling and for the bind intent below.
        Context context = getActivity().getApplicationContext();

        if (getArguments() != null) {
            isSignUp = getArguments().getBoolean(ARG_IS_SIGN_UP, false);
        }

        emailEditText = (EditText) view.findViewById(R.id.sign_in_email);
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewTypes.EDIT_TEXT);
        passwordEditText = (EditText) view.findViewById(R.id.sign_in_password);
        CommonUtils.setTextViewStyle(context, passwordEditText, TextViewTypes.EDIT_TEXT);
        rememberMeCheckBox = (CheckBox) view.findViewById(R.id.sign_in_remember_me);
        CommonUtils.setTextViewStyle(context, rememberMeCheckBox, TextViewTypes.LABELS);
        signInButton = (Button) view.findViewById(R.id.sign_in_button);
        CommonUtils.setTextViewStyle(context, signInButton, TextViewTypes.BUTTON);
        signInButton.setOnClickListener(this);

        TextView signUpLink = (TextView) view.findViewById(R.id.sign_in_link_to_sign_up);
        CommonUtils.setTextViewStyle(context, signUpLink, TextViewTypes.LINKS);
        signUpLink.setOnClickListener(this);
        TextView forgotPasswordLink = (TextView) view.findViewById(R.id.sign_in_link_to_forgot_password);
        CommonUtils.setTextViewStyle(context, forgotPasswordLink, TextViewTypes.LINKS);
        forgotPasswordLink.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
        forgotPasswordLink.setOnClickListener(this);

        TextView signUpNote = (TextView) view.findViewById(R.id.sign_in_sign_up_note);
        // The note shows only after a sign-up.
        signUpNote.setVisibility(isSignUp ? View.VISIBLE : View.GONE);

        SharedPreferences preferences = getActivity().getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        // The checkbox starts from the last saved choice, so leaving it alone keeps that choice
        // when saveUserCredentials runs.
        boolean isRemembered = preferences.getBoolean(Constants.IS_REMEMBER_ME_KEY, false);
        rememberMeCheckBox.setChecked(isRemembered);
        // After a sign-up the stored username is filled in even when remember me is off.
        if (isRemembered || isSignUp) {
            emailEditText.setText(preferences.getString(Constants.USERNAME_KEY, ""));
        }

        // Bound through the activity, so it is unbound from the activity in onDestroy; the
        // connection arrives asynchronously, after this view is returned.
        getActivity().bindService(new Intent(context, AuthenticationService.class),
                authenticationServiceConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the dialog from outliving the visible screen; a later answer calls
        // stopProgressDialog again, which does nothing once the field is null.
        stopProgressDialog();
    }

    @Override
    public void onDestroy() {
        // The listener is left set: the service is shared (token refresh, automatic sign-in), and
        // whoever asks next sets its own; a late answer finds no activity here and is dropped.
        try {
            // unbindService throws when the connection is not bound, for example when the bind
            // failed; that is caught and logged.
            getActivity().unbindService(authenticationServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Unbind authentication service: " + e);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            // Only the button click validates; the retry path calls signIn directly.
            if (isSignInDataValid()) {
                signIn();
            }
        } else if (view.getId() == R.id.sign_in_link_to_sign_up) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
            }
        } else if (view.getId() == R.id.sign_in_link_to_forgot_password) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
            }
        }
    }

    private boolean isSignInDataValid() {
        boolean isValid = true;
        // The email is trimmed for the checks and again when sent; the password is never trimmed,
        // so its spaces count.
        String email = emailEditText.getText().toString().trim();
        if (Validator.isEmpty(email)) {
            isValid = false;
            // Both fields are checked even when the first fails, so each shows its own error at
            // once; setError(null) clears an error left by an earlier attempt.
            emailEditText.setError(getString(R.string.email_empty_error));
        } else if (!Validator.isValidEmail(email)) {
            isValid = false;
            emailEditText.setError(getString(R.string.email_invalid_error));
        } else {
            emailEditText.setError(null);
        }
        if (Validator.isEmpty(passwordEditText.getText().toString())) {
            isValid = false;
            passwordEditText.setError(getString(R.string.sign_in_password_empty_error));
        } else {
            passwordEditText.setError(null);
        }
        return isValid;
    }

    /**
     * Asks for a token with the typed credentials; the answer arrives in the listener methods.
     */
    private void signIn() {
        // Connectivity is checked first; offline, the NO_INTERNET alert's Retry calls back into
        // this method.
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // The service may not have connected yet, for example right after the screen opens.
        if (authenticationService == null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
            return;
        }
        // Set on every attempt because the service is shared, and another user of it may have set
        // its own listener.
        authenticationService.setAuthenticationServiceListener(this);
        try {
            authenticationService.requestAuthenticationToken(new AuthenticationRequest(
                    emailEditText.getText().toString().trim(), passwordEditText.getText().toString()));
            // The progress dialog appears only after the request is sent; if the request throws,
            // only a log line is written.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.d(TAG, "Sign-in not sent: " + e.getErrorMessage());
        }
    }

    @Override
    public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
        // Dismissed before the activity check, so no dialog is left behind when the fragment has
        // been detached.
        stopProgressDialog();
        // A null activity means the fragment is detached; the session is then not stored and the
        // host is not told.
        if (getActivity() == null) {
            return;
        }
        // The session is started before the credentials are saved and before the host is told, so
        // the host sees the signed-in state when it reacts.
        IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(response);
        saveUserCredentials();
        if (baseFragmentStatusListener != null) {
            baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_IN, true, isSignUp);
        }
    }

    @Override
    public void onAuthenticationServiceError(IncentivioException exception) {
        stopProgressDialog();
        if (getActivity() == null) {
            return;
        }
        Log.d(TAG, "Sign-in failed: " + exception.getErrorMessage());
        // A message of "invalid_grant" in any case, such as "INVALID_GRANT", gives the fixed
        // credentials text. Otherwise a non-null description is shown as given, unless the message
        // is "Exception Occurred." Everything else gets the generic error.
        if (ERROR_INVALID_GRANT.equalsIgnoreCase(exception.getErrorMessage())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.sign_in_invalid_credentials_error));
        } else if (exception.getErrorDescription() != null && !"Exception Occurred.".equals(exception.getErrorMessage())) {
            // The null check uses getErrorDescription(), but the text shown comes from the Context
            // overload.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * "Remember me" keeps the credentials for the automatic sign-in at start; otherwise they are
     * forgotten.
     */
    private void saveUserCredentials() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE).edit();
        if (rememberMeCheckBox.isChecked()) {
            editor.putBoolean(Constants.IS_REMEMBER_ME_KEY, true);
            editor.putBoolean(Constants.IS_AUTOMATIC_SIGN_IN_KEY, true);
            editor.putString(Constants.USERNAME_KEY, emailEditText.getText().toString().trim());
            // Stored only through CommonUtils.encryptPassword; StarterActivity reads it back with
            // CommonUtils.decryptPassword for the automatic sign-in.
            editor.putString(Constants.PASSWORD_KEY, CommonUtils.encryptPassword(passwordEditText.getText().toString()));
        } else {
            // The username is left in place and only the password is removed; both flags are
            // cleared together, so StarterActivity's two-flag check fails.
            editor.putBoolean(Constants.IS_REMEMBER_ME_KEY, false);
            editor.putBoolean(Constants.IS_AUTOMATIC_SIGN_IN_KEY, false);
            editor.remove(Constants.PASSWORD_KEY);
        }
        // commit writes synchronously, so the values are stored before the host is told of the
        // success.
        editor.commit();
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable: it stays until a listener method or onStop dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so the next showProgressDialog builds a fresh dialog for
        // the current activity.
        progressDialog = null;
    }
}
