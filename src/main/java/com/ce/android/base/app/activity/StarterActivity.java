/*
 * Runs start-up as a chain of asynchronous steps, each ending in a call to the next:
 * checkAppCompatibility binds a service whose listener leads to fetchAppConfig, whose local
 * broadcast receiver leads to autoSignIn, whose authentication listener leads to route. Each
 * failure along the way (bind refused, null binder, request exception, error callback) moves on to
 * the next step rather than stopping, so the chain only halts at a required-upgrade dialog. The
 * bound and registered flags pair each bind or registration with at most one release. isRouted
 * together with isFinishing turns the later steps into no-ops once the first screen is opened or
 * the activity is closing.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.android.base.app.BuildConfig;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CompatibilityConfirmationDialog;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.appconfigs.AppConfigIntentService;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcompatibility.AppCompatibilityListener;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.util.LocalBinder;

/**
 * Launcher: a plain splash while the start-up steps run one after the other: the app
 * compatibility check (upgrade dialog when asked for), the remote app config fetch, and the
 * automatic sign-in from the remembered credentials. It then opens the sign-in screen
 * (LoginFlow.DEFAULT without a session) or the main screen, and finishes.
 */
public class StarterActivity extends Activity {

    private static final String TAG = StarterActivity.class.getSimpleName();

    /**
     * Broadcast action and extras of AppConfigIntentService.
     */
    private static final String BROADCAST_ACTION_APP_CONFIG = "com.ce.sdk.services.appconfigs";
    /**
     * Sent to AppConfigIntentService with the client id; the parsed answer is read back from the
     * broadcast under the next key.
     */
    private static final String EXTRA_APP_CONFIG_CLIENT_ID = "clientId";
    private static final String EXTRA_APP_CONFIG_RESPONSE = "app_config_response";

    /**
     * Compatibility status that forbids postponing the upgrade; any other status naming an
     * upgrade offers it with "Later".
     */
    private static final String STATUS_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
    /**
     * Matched as a substring of the upper-cased status, so "UPGRADE_REQUIRED" or
     * "upgrade_available" both lead to the dialog; only an exact, case-insensitive
     * UPGRADE_REQUIRED makes it non-cancelable.
     */
    private static final String STATUS_UPGRADE = "UPGRADE";

    private IncentivioAplication incentivioAplication;
    /**
     * Read once in onCreate from the launching intent; true makes autoSignIn go straight to route
     * even with remembered credentials.
     */
    private boolean isAutoSignInSkip = false;
    /**
     * Set by route before it starts the next screen; fetchAppConfig, autoSignIn and route all
     * return early once it is true, so a late callback cannot open a second screen.
     */
    private boolean isRouted = false;

    private AppCompatibilityService appCompatibilityService;
    /**
     * True only between a successful bindService and unbindAppCompatibilityService; it guards
     * unbindService, which throws for a connection that is not bound, and lets onDestroy release a
     * step still in progress.
     */
    private boolean appCompatibilityBound = false;
    private AuthenticationService authenticationService;
    private boolean authenticationBound = false;
    /**
     * Same role for the config receiver: set on registration, cleared on the one unregistration,
     * checked by onDestroy.
     */
    private boolean appConfigReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        isAutoSignInSkip = getIntent().getBooleanExtra(Constants.IS_AUTO_SIGN_IN_SKIP_KEY, false);
        // Starts the chain; the layout stays up as a splash until route finishes the activity.
        checkAppCompatibility();
    }

    @Override
    protected void onDestroy() {
        // Releases whatever a step left open when the activity goes away mid-chain; each call does
        // nothing if its flag is already cleared.
        unbindAppCompatibilityService();
        unbindAuthenticationService();
        unregisterAppConfigReceiver();
        super.onDestroy();
    }

    /*
     * Step 1: app compatibility check.
     */

    private void checkAppCompatibility() {
        boolean bound = false;
        try {
            // bindService returns false when the service cannot be bound, and an exception is
            // handled the same way, so in both cases the check is skipped and step 2 starts at
            // once.
            bound = bindService(new Intent(this, AppCompatibilityService.class),
                    appCompatibilityServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, "App compatibility service not bound: " + e);
        }
        appCompatibilityBound = bound;
        if (!bound) {
            fetchAppConfig();
        }
    }

    private ServiceConnection appCompatibilityServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // There is no binder to cast, so the connection is released before moving on.
            if (service == null) {
                // no service behind the binding: go on without the check
                unbindAppCompatibilityService();
                fetchAppConfig();
                return;
            }
            // The listener is set before the request is sent, so the callback is in place when the
            // answer arrives.
            appCompatibilityService = ((LocalBinder<AppCompatibilityService>) service).getService();
            appCompatibilityService.setAppCompatibilityListener(appCompatibilityListener);
            try {
                // The request names the platform and this build's version name; the service
                // answers through appCompatibilityListener.
                appCompatibilityService.checkAppCompatibility(new AppCompatibilityRequest(
                        com.ce.sdk.configs.Constants.PLATFORM_NAME_ANDROID, BuildConfig.VERSION_NAME));
            } catch (IncentivioException e) {
                Log.d(TAG, "App compatibility check not sent: " + e.getErrorMessage());
                unbindAppCompatibilityService();
                fetchAppConfig();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; appCompatibilityBound stays set so the connection,
            // which the system keeps after a disconnect, is still unbound later.
            appCompatibilityService = null;
        }
    };

    private AppCompatibilityListener appCompatibilityListener = new AppCompatibilityListener() {

        @Override
        public void onAppCompatibilitySuccess(AppCompatibilityResponse response) {
            // Unbound before either branch, as the service is not needed whether or not the dialog
            // follows.
            unbindAppCompatibilityService();
            // A null response or status counts as compatible.
            String status = response != null ? response.getStatus() : null;
            // Example: "UPGRADE_REQUIRED" upper-cased contains "UPGRADE", so the dialog is shown;
            // a status of "OK" goes straight to fetchAppConfig.
            if (status != null && status.toUpperCase().contains(STATUS_UPGRADE)) {
                showCompatibilityDialog(status, response.getMessage());
            } else {
                fetchAppConfig();
            }
        }

        @Override
        public void onAppCompatibilityError(IncentivioException e) {
            // An error is treated as compatible, and the start goes on to the config fetch.
            Log.d(TAG, "App compatibility check failed: " + e.getErrorMessage());
            unbindAppCompatibilityService();
            fetchAppConfig();
        }
    };

    /**
     * A required upgrade stops the start here. An optional one goes on once the dialog is closed:
     * the dialog is put on the back stack, which dismissing it pops.
     */
    private void showCompatibilityDialog(String status, String message) {
        // The answer may arrive after the user has left; nothing is shown then, and the chain
        // ends.
        if (isFinishing()) {
            return;
        }
        CompatibilityConfirmationDialog dialog = new CompatibilityConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(CompatibilityConfirmationDialog.KEY_DIALOG_ARGS_APP_COMPATIBILITY, status);
        args.putString(CompatibilityConfirmationDialog.KEY_DIALOG_ARGS_MESSAGE, message);
        dialog.setArguments(args);

        final FragmentManager fragmentManager = getFragmentManager();
        // Non-cancelable and without a back-stack listener, so no path from this branch calls
        // fetchAppConfig again.
        if (STATUS_UPGRADE_REQUIRED.equalsIgnoreCase(status)) {
            dialog.setCancelable(false);
            dialog.show(fragmentManager, CompatibilityConfirmationDialog.COMPATIBILITY_DIALOG_TAG);
        } else {
            // Added before the transaction so it sees the pop; it removes itself at count 0 so a
            // later back-stack change cannot start the fetch a second time.
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (fragmentManager.getBackStackEntryCount() == 0) {
                        fragmentManager.removeOnBackStackChangedListener(this);
                        fetchAppConfig();
                    }
                }
            });
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // show(transaction, tag) commits the transaction, and this back-stack entry is what
            // dismissing the dialog pops, which fires the listener above.
            transaction.addToBackStack(CompatibilityConfirmationDialog.COMPATIBILITY_DIALOG_TAG);
            dialog.show(transaction, CompatibilityConfirmationDialog.COMPATIBILITY_DIALOG_TAG);
        }
    }

    private void unbindAppCompatibilityService() {
        if (appCompatibilityBound) {
            // Cleared before unbinding, so a second call, such as from onDestroy after a listener
            // already unbound, does nothing.
            appCompatibilityBound = false;
            try {
                unbindService(appCompatibilityServiceConnection);
            } catch (Exception e) {
                Log.d(TAG, "Unbind app compatibility service: " + e);
            }
        }
        appCompatibilityService = null;
    }

    /*
     * Step 2: remote app config.
     */

    private void fetchAppConfig() {
        // Guards against a late entry, such as the optional-upgrade listener firing after routing
        // has happened or the activity has begun finishing.
        if (isRouted || isFinishing()) {
            return;
        }
        // Registered before the service starts, so the broadcast cannot arrive with no receiver
        // listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(appConfigReceiver,
                new IntentFilter(BROADCAST_ACTION_APP_CONFIG));
        appConfigReceiverRegistered = true;

        Intent intent = new Intent(this, AppConfigIntentService.class);
        intent.putExtra(EXTRA_APP_CONFIG_CLIENT_ID, SDKContext.getContextInstance().getClientId());
        ComponentName started = null;
        try {
            started = startService(intent);
        } catch (Exception e) {
            Log.d(TAG, "App config service not started: " + e);
        }
        // startService returns null when no such service is found; the receiver would then never
        // be called, so it is removed and step 3 runs now.
        if (started == null) {
            unregisterAppConfigReceiver();
            autoSignIn();
        }
    }

    private BroadcastReceiver appConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first, so only the first broadcast with this action moves the chain on.
            unregisterAppConfigReceiver();
            // On an error or a missing response, the previously held app configs are left as they
            // are and the sign-in step still runs.
            if (!intent.getBooleanExtra("is_error", false)) {
                AppConfigResponse response = intent.getParcelableExtra(EXTRA_APP_CONFIG_RESPONSE);
                if (response != null) {
                    incentivioAplication.setAppConfigs(response);
                }
            } else {
                Log.d(TAG, "App config not fetched: " + intent.getStringExtra("incentivio_message"));
            }
            autoSignIn();
        }
    };

    private void unregisterAppConfigReceiver() {
        if (appConfigReceiverRegistered) {
            appConfigReceiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appConfigReceiver);
        }
    }

    /*
     * Step 3: automatic sign-in from the remembered credentials.
     */

    private void autoSignIn() {
        if (isRouted || isFinishing()) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        // Automatic sign-in needs both flags; SignInFragment sets them together when "remember me"
        // is checked and clears them together otherwise.
        boolean isRemembered = preferences.getBoolean(Constants.IS_REMEMBER_ME_KEY, false)
                && preferences.getBoolean(Constants.IS_AUTOMATIC_SIGN_IN_KEY, false);
        String username = preferences.getString(Constants.USERNAME_KEY, "");
        String password = CommonUtils.decryptPassword(preferences.getString(Constants.PASSWORD_KEY, ""));
        // Any of these goes straight to route: skip requested, not remembered, a session already
        // present, or an empty username or decrypted password.
        if (isAutoSignInSkip || !isRemembered || incentivioAplication.getAuthenticationSession() != null
                || username.isEmpty() || password.isEmpty()) {
            route();
            return;
        }

        boolean bound = false;
        try {
            // As in step 1, a refused bind or an exception skips to routing.
            bound = bindService(new Intent(this, AuthenticationService.class),
                    authenticationServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, "Authentication service not bound: " + e);
        }
        authenticationBound = bound;
        if (!bound) {
            route();
        }
    }

    private ServiceConnection authenticationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                unbindAuthenticationService();
                route();
                return;
            }
            authenticationService = ((LocalBinder<AuthenticationService>) service).getService();
            authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
            // The credentials are read again from the same preference keys that autoSignIn
            // checked.
            SharedPreferences preferences = getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
            try {
                authenticationService.requestAuthenticationToken(new AuthenticationRequest(
                        preferences.getString(Constants.USERNAME_KEY, ""),
                        CommonUtils.decryptPassword(preferences.getString(Constants.PASSWORD_KEY, ""))));
            } catch (IncentivioException e) {
                Log.d(TAG, "Automatic sign-in not sent: " + e.getErrorMessage());
                unbindAuthenticationService();
                route();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // As above, only the reference is dropped, and authenticationBound keeps the unbind
            // pending.
            authenticationService = null;
        }
    };

    private AuthenticationServiceListener authenticationServiceListener = new AuthenticationServiceListener() {

        @Override
        public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
            unbindAuthenticationService();
            // A null response is not a failure here; with no session, route then opens the sign-in
            // screen under LoginFlow.DEFAULT.
            if (response != null) {
                incentivioAplication.processAuthenticationSuccess(response);
            }
            route();
        }

        @Override
        public void onAuthenticationServiceError(IncentivioException e) {
            // A failed automatic sign-in leaves the stored credentials as they are; route decides
            // on the session alone.
            Log.d(TAG, "Automatic sign-in failed: " + e.getErrorMessage());
            unbindAuthenticationService();
            route();
        }
    };

    private void unbindAuthenticationService() {
        if (authenticationBound) {
            authenticationBound = false;
            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception e) {
                Log.d(TAG, "Unbind authentication service: " + e);
            }
        }
        authenticationService = null;
    }

    /*
     * Step 4: the first screen.
     */

    private void route() {
        // The first caller wins: isRouted is set before startActivity, so any callback arriving
        // later returns here.
        if (isRouted || isFinishing()) {
            return;
        }
        isRouted = true;
        Intent intent;
        // Only the DEFAULT login flow forces sign-in; any other flow opens MainActivity even
        // without a session.
        if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT
                && incentivioAplication.getAuthenticationSession() == null) {
            intent = new Intent(this, SignInActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and
        // removes the activities above it; finish then takes this splash off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
