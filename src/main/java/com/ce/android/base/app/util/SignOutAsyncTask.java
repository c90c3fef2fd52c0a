/*
 * Runs sign-out across three points of control. onPreExecute, on the UI thread, registers the
 * receiver and starts the unregister or logout request. A broadcast or the timeout then releases
 * doInBackground, and onPostExecute does the local cleanup. A one-count latch is the only state
 * shared between the receiver and the background wait. Every branch of onPreExecute that has a
 * context ends in logOut, whether unregistering is skipped, succeeds, fails or throws.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.sdk.core.services.oauth.LogoutIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SignOutAsyncTask
 * <p/>
 * Signs the user out: unregisters the device's push token, when it is registered, through the
 * bound GCMDeviceUnregisterService, then asks the backend to end the session through the SDK's
 * LogoutIntentService (both while the access token is still set), waits for its answer in the
 * background, then clears the session and the registered flag, turns automatic sign-in off and
 * returns to the start screen.
 */
public class SignOutAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = SignOutAsyncTask.class.getSimpleName();

    /**
     * The local session is cleared after this time even when the backend has not answered.
     */
    private static final long LOGOUT_TIMEOUT_SECONDS = 10;

    private final Activity activity;
    private final Context appContext;
    /**
     * Counted down by the logout broadcast, or at once when there is no context, so doInBackground
     * never waits on a logout that was never started.
     */
    private final CountDownLatch logoutAnswered = new CountDownLatch(1);

    /**
     * Any broadcast on the logout action releases the wait, whether it reports success or error;
     * the is_error extra is only logged.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Logout answered, error: " + intent.getBooleanExtra("is_error", false));
            logoutAnswered.countDown();
        }
    };

    public SignOutAsyncTask(Activity activity) {
        this.activity = activity;
        // Falls back to the application's static context when no activity is given, so preferences
        // can still be cleared without a screen; appContext may still end up null.
        this.appContext = activity != null ? activity.getApplicationContext() : IncentivioAplication.getContext();
    }

    @Override
    protected void onPreExecute() {
        // With no context nothing can be registered or started, so the latch is released here and
        // the background wait ends at once.
        if (appContext == null) {
            logoutAnswered.countDown();
            return;
        }
        // Registered before any request starts so an early answer is not missed; onPostExecute
        // unregisters it.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(logoutReceiver,
                new IntentFilter(LogoutIntentService.BROADCAST_ACTION_OAUTH_LOG_OUT_REQ));
        GCMDeviceUnregisterService unregisterService = ServiceConnectionsHolder.getInstance().getGcmDeviceUnregisterService();
        SharedPreferences preferences = appContext.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(Constants.PREFS_KEY_USER_GCM_DEVICEID, null);
        // Unregistering is skipped unless the service is bound, a device id is stored and the
        // device is recorded as registered; the logout request is then sent directly.
        if (unregisterService == null || deviceId == null || !preferences.getBoolean(Constants.GCM_REGISTERED_WITH_SERVER, false)) {
            logOut();
            return;
        }
        unregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {
            @Override
            public void onUnregisterDeviceSuccess() {
                logOut();
            }

            @Override
            public void onUnregisterError(IncentivioException e) {
                Log.d(TAG, "Device not unregistered: " + e.getErrorDescription());
                logOut();
            }
        });
        try {
            unregisterService.unregisterDevice(deviceId);
        } catch (IncentivioException e) {
            logOut();
        }
    }

    private void logOut() {
        appContext.startService(new Intent(appContext, LogoutIntentService.class));
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // await returns false after 10 seconds without a count-down; the task then goes on to
            // the local sign-out just as after an answer.
            if (!logoutAnswered.await(LOGOUT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.d(TAG, "No logout answer; signing out locally.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; onPostExecute still runs the local cleanup afterwards.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(logoutReceiver);
            SharedPreferences.Editor editor = appContext.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE).edit();
            editor.putBoolean(Constants.IS_AUTOMATIC_SIGN_IN_KEY, false);
            editor.remove(Constants.PASSWORD_KEY);
            // Cleared so a later sign-out skips unregistering until a new registration succeeds
            // and sets it again.
            editor.putBoolean(Constants.GCM_REGISTERED_WITH_SERVER, false);
            editor.apply();
        }

        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        if (application != null) {
            application.clearAuthenticationSession();
        }

        // A finishing or absent activity is not restarted, but the preferences and session above
        // are still cleared.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, StarterActivity.class);
            intent.putExtra(Constants.IS_AUTO_SIGN_IN_SKIP_KEY, true);
            // NEW_TASK with CLEAR_TASK drops the task's existing activities, so Back cannot return
            // to a signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
