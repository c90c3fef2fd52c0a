/*
 * Hosts the sign-in, sign-up, guest and password-reset fragments in one container and turns their
 * callbacks into a single activity result. onCreate picks the first screen from two intent extras.
 * After that, the fragments drive navigation through three listener fields that call the open*
 * methods, and each of those replaces the container contents and updates the custom title view.
 * The flags isComingFromSignUp, isAuthenticated and redirectType are written by onCreate and the
 * sign-up and sign-in callbacks. They are read when a sign-in succeeds, to choose between
 * finishing and showing the more-information screen. Every exit goes through finish(), either with
 * RESULT_OK from sendSuccessResponse or RESULT_CANCELED from onBackPressed.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.GCMRegistrationIntentService;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment.BaseFragmentStatusListener;
import com.ce.android.base.app.fragment.BaseFragment.FragmentMode;
import com.ce.android.base.app.fragment.BaseFragment.LinkType;
import com.ce.android.base.app.fragment.BaseFragment.ProcessType;
import com.ce.android.base.app.fragment.GuestDetailsFragment;
import com.ce.android.base.app.fragment.GuestDetailsFragment.GuestContinueListener;
import com.ce.android.base.app.fragment.GuestOrSignUpFragment;
import com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment;
import com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;

/**
 * Authenticates the user before an order is placed, either via Sign In, Sign Up or Guest Checkout.
 *
 * When the user is already authenticated, the more information screen is shown. Otherwise the
 * redirect type decides whether the Sign In screen or the Sign Up (or Guest or Sign Up) screen is opened.
 *
 * The result is returned to the caller with the authentication status in
 * {@link #EXTRA_ORDER_AUTHENTICATION_STATUS}.
 */

public class OrderAuthenticationActivity extends Activity {
    /**
     * Read as input in onCreate, where true means the caller already has a signed-in user. Written
     * back as output with the value of isAuthenticated on both success and cancel.
     */
    public static final String EXTRA_ORDER_AUTHENTICATION_STATUS = "extra_order_authentication_status";
    /**
     * An absent extra or 0 is treated like EXTRA__VALUE_SIGN_UP when choosing the first screen,
     * but not when a sign-in later succeeds (see isProcessSuccessful).
     */
    public static final String EXTRA_REDIRECT_TYPE = "extra_order_redirect_type";//Below variables are the values of EXTRA_REDIRECT_TYPE
    public static final int EXTRA__VALUE_SIGN_IN = 1;
    public static final int EXTRA__VALUE_SIGN_UP = 2;
    /**
     * Custom action bar label; it must be assigned in onCreate before any open* method runs, since
     * each of them sets its text.
     */
    private TextView activityTitle;
    /**
     * Set only after a successful sign-up, which moves the user on to sign-in; the sign-in that
     * follows then finishes at once instead of showing the more-information screen.
     */
    private boolean isComingFromSignUp = false;
    /**
     * Becomes true only on a successful sign-in. Guest checkout never sets it, so a guest who
     * continues gets RESULT_OK with a status of false.
     */
    private boolean isAuthenticated = false;
    /**
     * Stays 0 when the activity starts already authenticated, because onCreate reads the extra
     * only in the other branch.
     */
    private int redirectType = 0;
    /**
     * Done on the more-information screen ends the flow as a success.
     */
    private OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener = new OrderAuthenticationMoreInfoListener() {
        @Override
        public void onDoneButtonClicked() {
            sendSuccessResponse();
        }
    };
    /**
     * Continue on the guest details screen ends the flow as a success, with isAuthenticated still
     * false unless a sign-in already succeeded.
     */
    private GuestContinueListener guestContinueListener = new GuestContinueListener() {
        @Override
        public void onContinueButtonClicked() {
            sendSuccessResponse();
        }
    };
    /**
     * Shared by the sign-in, sign-up, reset-password and more-information fragments; it reacts to
     * finished processes and also loads the screens those fragments link to.
     */
    private BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean isSuccessful, boolean isFromOrderAuthentication) {
            // Failed results and other process types do nothing, leaving the current fragment on
            // screen.
            switch (processType) {
                // A successful sign-up does not authenticate here; it opens sign-in and forwards
                // the fragment's isFromOrderAuthentication flag into that fragment's arguments.
                case SIGN_UP:
                    if (isSuccessful) {
                        isComingFromSignUp = true;
                        openSignInFragment(isFromOrderAuthentication);
                    }
                    break;
                case SIGN_IN:
                    if (isSuccessful) {
                        isAuthenticated = true;
                        // LocalBroadcastManager delivers this only to receivers registered in this
                        // app process for the same action string.
                        Intent intent = new Intent().setAction("open_sign_in_success");
                        LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);
                        // Traced: after a sign-up, finish; started with redirect 1 or 2, finish;
                        // started with 0, show more information. For example, redirectType 2 with
                        // no prior sign-up returns RESULT_OK with true.
                        if (isComingFromSignUp) {
                            sendSuccessResponse();
                        } else {
                            if ((redirectType == EXTRA__VALUE_SIGN_UP) || (redirectType == EXTRA__VALUE_SIGN_IN)) {
                                sendSuccessResponse();
                            } else {
                                openMoreInformationFragment();
                            }
                        }
                        // finish() only schedules the end of the activity, so this check still
                        // runs after sendSuccessResponse. Work is queued when the user preference
                        // for GCM is on but the "gcmRegisteredWithServer" flag is not yet set.
                        boolean isGCMEnabled = CommonUtils.getGCMUserPreference(getApplicationContext());
                        boolean isGCMRegistered = CommonUtils.getBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer");
                        if (isGCMEnabled && !isGCMRegistered) {
                            Intent gcmIntent = new Intent(getApplicationContext(), GCMRegistrationIntentService.class);
                            // The application context keeps the queued work independent of this
                            // finishing activity; JobIntentService expects the same job id for
                            // every enqueue of one service class.
                            JobIntentService.enqueueWork(getApplicationContext(), GCMRegistrationIntentService.class, 1000, gcmIntent);
                        }
                    }
                    break;
            }

        }

        // Handles links from the sign-in and sign-up screens. The two forgot-password variants
        // tell the reset screen which screen it came from, and other link types are ignored.
        @Override
        public void requestLoadFragment(LinkType linkType) {
            switch (linkType) {
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(true);
                    break;
            }
        }
    };
    /**
     * Used only by the guest-or-sign-up chooser. It routes the three choices, and its process
     * callback is empty, so completion results reported through it are dropped.
     */
    BaseFragmentStatusListener authTypeSelectedListener = new BaseFragmentStatusListener() {
        @Override
        public void requestLoadFragment(LinkType linkType) {
            switch (linkType) {
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case GUEST:
                    openGuestDetailsFragment();
                    break;
            }
        }

        @Override
        public void isProcessSuccessful(ProcessType processType, boolean isSuccessful, boolean isFromOrderAuthentication) {

        }
    };

    /**
     * Every successful path ends here; the status extra carries isAuthenticated as it is at the
     * moment of the call.
     */
    private void sendSuccessResponse() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Looks up the tag first so that a copy restored by the FragmentManager after recreation is
     * rebound to the listeners instead of being replaced by a second instance. The restored copy
     * gets listeners only through these setters.
     */
    private void openMoreInformationFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        OrderAuthenticationMoreFragment existingMoreFragment = (OrderAuthenticationMoreFragment) fragmentManager.findFragmentByTag("order_auth_more_info_frg_tag");
        if (existingMoreFragment != null) {
            existingMoreFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            existingMoreFragment.setOrderAuthenticationMoreInfoListener(orderAuthenticationMoreInfoListener);
            activityTitle.setText(getResources().getString(R.string.order_authentication_more_info_text));
        } else {
            OrderAuthenticationMoreFragment orderAuthenticationMoreFragment = new OrderAuthenticationMoreFragment();
            orderAuthenticationMoreFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            orderAuthenticationMoreFragment.setOrderAuthenticationMoreInfoListener(orderAuthenticationMoreInfoListener);
            // Not added to the back stack. commitAllowingStateLoss lets this run from a sign-in
            // callback even after state is saved, but such a change can be lost on restore.
            fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, orderAuthenticationMoreFragment, "order_auth_more_info_frg_tag").commitAllowingStateLoss();
            activityTitle.setText(getResources().getString(R.string.order_authentication_more_info_text));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authentication);
        // The layout draws its own bar, so the platform action bar is hidden when one exists.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        ImageButton actionBarBackButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        actionBarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        activityTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        // An already-authenticated caller goes straight to the more-information screen.
        boolean isUserAuthenticated = getIntent().getBooleanExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, false);
        if (isUserAuthenticated) {
            openMoreInformationFragment();
        } else {
            // The field's current value, 0, is the default when the extra is missing.
            redirectType = getIntent().getIntExtra(EXTRA_REDIRECT_TYPE, redirectType);
            switch (redirectType) {
                // Case 0 has no break and falls into the sign-up case. Any value other than 0, 1
                // or 2 opens nothing and leaves the container empty.
                case 0:
                    // We do not open a dialog to request sign up in case Guest Checkout is enabled
                case EXTRA__VALUE_SIGN_UP:
                    // With guest checkout enabled, the chooser is shown instead of the sign-up
                    // form.
                    if (AppConfigs.isGuestCheckoutEnabled()) {
                        openGuestOrSignUpFragment();
                    } else {
                        openSignUpFragment();
                    }
                    break;
                case EXTRA__VALUE_SIGN_IN:
                    openSignInFragment(false);
                    break;
            }
        }

    }

    //Open the Sign in screen
    public void openSignInFragment(boolean isFromOrderAuthentication) {
        // Always creates a fresh fragment and adds it to the back stack, so repeated calls stack
        // sign-in screens rather than reuse one.
        FragmentManager fragmentManager = getFragmentManager();
        SignInFragment signInFragment = new SignInFragment();
        signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);

        // "isSignUp" is true only when reached from a successful sign-up reported as coming from
        // order authentication; links and the sign-in redirect pass false.
        Bundle activityArguments = new Bundle();
        activityArguments.putBoolean("isSignUp", isFromOrderAuthentication);
        signInFragment.setArguments(activityArguments);

        fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, signInFragment, "SignInFragment").addToBackStack(null).commitAllowingStateLoss();
        setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_in_text));
    }

    //Open the Sign up screen
    private void openSignUpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        signUpFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);
        // The arguments are attached after commit(); commit() only schedules the transaction, so
        // the bundle is set before the fragment is attached.
        fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, signUpFragment, "SignUpFragment").addToBackStack(null).commit();
        setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_up_text));
        Bundle dataBundle = new Bundle();

        // Only non-empty values are copied. A null or "" full address leaves the key out, so the
        // fragment gets no prefill instead of an empty string. The same applies to the apartment
        // below.
        if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
            dataBundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
        }

        if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
            dataBundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
        }
        signUpFragment.setArguments(dataBundle);
    }


    //Open the Guest or Sign up screen
    private void openGuestOrSignUpFragment() {
        // When a copy exists after recreation, only the listener and the visible label are
        // reapplied; that fragment keeps its earlier arguments and mode.
        FragmentManager fragmentManager = getFragmentManager();
        GuestOrSignUpFragment existingGuestOrSignUpFragment = (GuestOrSignUpFragment) fragmentManager.findFragmentByTag("GuestOrSignUpFragment");
        if (existingGuestOrSignUpFragment != null) {
            existingGuestOrSignUpFragment.setBaseFragmentStatusListener(authTypeSelectedListener);
            activityTitle.setText(getResources().getString(R.string.fragment_sign_up_title_text));
        } else {
            GuestOrSignUpFragment guestOrSignUpFragment = GuestOrSignUpFragment.newInstance();
            guestOrSignUpFragment.setBaseFragmentStatusListener(authTypeSelectedListener);
            guestOrSignUpFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);
            // Not put on the back stack, so this is the base screen that sign-up, sign-in and
            // guest details are stacked on.
            fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, guestOrSignUpFragment, "GuestOrSignUpFragment").commit();
            setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_sign_up_title_text));
            Bundle dataBundle = new Bundle();

            if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                dataBundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                dataBundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestOrSignUpFragment.setArguments(dataBundle);
        }
    }

    /**
     * Does nothing when a guest details fragment is already attached, which stops repeated taps
     * from stacking duplicates.
     */
    private void openGuestDetailsFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager.findFragmentByTag("GuestDetailsFragment") == null) {
            GuestDetailsFragment guestDetailsFragment = new GuestDetailsFragment();
            // This fragment reports only through guestContinueListener; it gets no status
            // listener.
            guestDetailsFragment.setGuestContinueListener(guestContinueListener);
            guestDetailsFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);
            fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, guestDetailsFragment, "GuestDetailsFragment").addToBackStack(null).commit();
            setTitle(getString(R.string.guest_checkout).toUpperCase());
            activityTitle.setText(getResources().getString(R.string.guest_checkout).toUpperCase());

            Bundle dataBundle = new Bundle();
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                dataBundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                dataBundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestDetailsFragment.setArguments(dataBundle);
        }
    }

    // The bundle must contain the key from where this request is originated. It is used control the behaviour of the previous screen.
    private void openResetPasswordFragment(boolean isFromSignUp) {
        // Does nothing if a reset screen is already attached. Its return marker comes from the
        // argument: true stores the sign-up marker and false the sign-in one.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag("RequestPasswordResetFragment") == null) {
            RequestPasswordResetFragment requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle dataBundle = new Bundle();
            if (isFromSignUp) {
                dataBundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                dataBundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_in");
            }
            requestPasswordResetFragment.setArguments(dataBundle);
            // Not added to the back stack; it replaces the sign-in or sign-up screen in place.
            fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container, requestPasswordResetFragment, "RequestPasswordResetFragment").commit();
            setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_request_password_reset_title_text));
        }
    }

    /**
     * Every menu item is treated as back, so any selection cancels the flow before the superclass
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not pop the fragment back stack: back from any screen ends the activity with
     * RESULT_CANCELED. It still reports isAuthenticated, so a user who signed in and then leaves
     * the more-information screen gets true with a cancel.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
