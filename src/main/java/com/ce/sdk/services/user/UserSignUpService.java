package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.UserSignUpIntentService;
import com.ce.sdk.core.services.user.VerifyAccessCodeIntentService;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * UserSignUpService
 * <p/>
 * Bound service that creates user accounts and checks sign-up access codes.
 *
 * @see UserSignUpIntentService
 * @see VerifyAccessCodeIntentService
 */
public class UserSignUpService extends Service {

    /**
     * Sign-up replies use this action. Access code replies use the action that
     * VerifyAccessCodeIntentService declares.
     */
    private static final String ACTION_SIGN_UP = "com.incentivio.sdk.core.user.broadcast_sign_up";

    private LocalBinder<UserSignUpService> binder;
    /**
     * Each call checks only its own listener, so a sign-up works without an access code listener
     * and the other way round.
     */
    private UserSignUpListener userSignUpListener;
    private VerifyAccessCodeListener verifyAccessCodeListener;

    /**
     * Receives the sign-up and access-code replies for the whole life of the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // The listener check is part of the action test. A sign-up reply with no sign-up
            // listener fails this test, does not match the next one, and is dropped.
            if (ACTION_SIGN_UP.equals(intent.getAction()) && userSignUpListener != null) {
                // Both calls read their reply under "response", unlike UserManagementService.
                SignUpResponse response = data != null ? (SignUpResponse) data.getParcelable("response") : null;
                if (response != null) {
                    userSignUpListener.onSignUpSuccess(response);
                } else {
                    userSignUpListener.onSignUpError(toError(data, "Sign up response is empty."));
                }
            } else if (VerifyAccessCodeIntentService.BROADCAST_ACTION_VERIFY_ACCESS_CODE.equals(intent.getAction())
                    && verifyAccessCodeListener != null) {
                VerifyAccessCodeResponse response = data != null ? (VerifyAccessCodeResponse) data.getParcelable("response") : null;
                // A reply that arrives but is not verified counts as an error with a fixed code.
                // Only a missing reply goes through toError.
                if (response != null && response.isVerified()) {
                    verifyAccessCodeListener.onVerifyAccessCodeSuccess(response);
                } else if (response != null) {
                    // The server answers 200 with "false" for an unknown code.
                    verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(1004,
                            "USER_ACCESS_CODE_NOT_FOUND", "The access code is not valid."));
                } else {
                    verifyAccessCodeListener.onVerifyAccessCodeError(toError(data, "Access code response is empty."));
                }
            }
        }
    };

    /**
     * Turns an error reply into 1004 with the server's code and message, or 1003 when the reply
     * carries no error code.
     */
    private static IncentivioException toError(Bundle data, String emptyMessage) {
        // Gives 1004 only when "is_error" is set and a code is present. An "is_error" reply
        // without a code becomes 1003, and the message may be null.
        if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
            return new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyMessage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The filter must list every action the receiver tests. A new call's action needs to be
        // added here too, or its replies never arrive.
        IntentFilter filter = new IntentFilter(ACTION_SIGN_UP);
        filter.addAction(VerifyAccessCodeIntentService.BROADCAST_ACTION_VERIFY_ACCESS_CODE);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener for sign-up results.
     *
     * @param userSignUpListener the listener
     */
    public void setUserSignUpListener(UserSignUpListener userSignUpListener) {
        this.userSignUpListener = userSignUpListener;
    }

    /**
     * Sets the listener for access code results.
     *
     * @param verifyAccessCodeListener the listener
     */
    public void setVerifyAccessCodeListener(VerifyAccessCodeListener verifyAccessCodeListener) {
        this.verifyAccessCodeListener = verifyAccessCodeListener;
    }

    /**
     * Creates an account; the result goes to the sign-up listener.
     *
     * @param signUpRequest the new account's details
     * @throws IncentivioException 1002 when no sign-up listener is set
     */
    public void signUp(SignUpRequest signUpRequest) throws IncentivioException {
        // Failing before the intent service starts keeps the reply from being dropped by the
        // receiver.
        if (userSignUpListener == null) {
            throw new IncentivioException(1002, "UserSignUpListener is null", "UserSignUpListener is not set.");
        }
        Intent intent = new Intent(this, UserSignUpIntentService.class);
        intent.putExtra("signUpRequestObject", signUpRequest);
        startService(intent);
    }

    /**
     * Checks a sign-up access code; the result goes to the access code listener.
     *
     * @param accessCode the code the user entered
     * @throws IncentivioException 1002 when no access code listener is set
     */
    public void verifyAccessCode(String accessCode) throws IncentivioException {
        if (verifyAccessCodeListener == null) {
            throw new IncentivioException(1002, "VerifyAccessCodeListener is null", "VerifyAccessCodeListener is not set.");
        }
        Intent intent = new Intent(this, VerifyAccessCodeIntentService.class);
        // The code goes out as given, with no check here for null or empty.
        intent.putExtra(VerifyAccessCodeIntentService.EXTRAS_KEY_ACCESS_CODE, accessCode);
        startService(intent);
    }
}
