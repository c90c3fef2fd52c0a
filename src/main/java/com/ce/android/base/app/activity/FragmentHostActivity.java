/*
 * Hosts one fragment at a time in the content frame, picked from a mode string in the launching
 * intent's extras and titled in a custom action bar. onCreate reads the extras, then initUI wires
 * up the bar and calls the private replaceFragment, which maps the mode to a fragment and a title.
 * Each onResume checks the application's authentication session. With no session, it sends the
 * user to sign-in according to the brand's login flow and flags notification launches so that
 * Messages loads after sign-in. With a session, it opens Messages or Home for notification
 * launches. Fragments report back through one shared status listener, which can close this host,
 * go back, or switch to the store list.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.CheckInCodeFragment;
import com.ce.android.base.app.fragment.CheckInFragment;
import com.ce.android.base.app.fragment.CustomLoyaltyPunchFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyCardPointsFragment;
import com.ce.android.base.app.fragment.LoyaltyPunchFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.oauth.AuthenticationResponse;

/**
 * This activity is going to be used to host fragments.
 */
public class FragmentHostActivity extends Activity {
    /**
     * Simple class name of the fragment to show, compared case-insensitively in replaceFragment;
     * it stays null when the extra is absent, and then initUI shows no fragment.
     */
    private String fragmentMode = null;
    /**
     * Extra key passed to AuthenticationActivity, set to "SIGN_IN" in openAuthentication.
     */
    public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";
    /**
     * Request code sent with the AuthenticationActivity launch.
     */
    public static final int SIGN_IN_REQUEST_CODE = 1;
    /**
     * Assigned only in initUI, so it stays null when the activity started without extras; this is
     * why setActionBarTitle checks it.
     */
    private TextView actionBarTitle;
    /**
     * When true, Messages opens with the loyalty title and passes the loyalty flag to
     * MessagesFragment.
     */
    private boolean shouldOnlyLoadLoyalty = false;
    /**
     * Extra key read into shouldOnlyLoadLoyalty and also forwarded unchanged in the
     * MessagesFragment arguments.
     */
    public static final String MESSAGES_FRAGMENT_LOYALTY_OFFER = "messages_fragment_loyalty_offer_key";
    /**
     * Forwarded unchanged to the StoresTabFragment arguments.
     */
    private boolean isComingFromMenuDrawer = false;
    /**
     * Shared application instance; it supplies the authentication session and every brand setting
     * read here.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    /**
     * Selects the catering title for the store list and is forwarded to StoresTabFragment.
     */
    private boolean isCatering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Bundle bundle = getIntent().getExtras();
        // Without extras no mode is read and initUI does not run, so the title view and back
        // button are never set up.
        if (bundle != null) {
            fragmentMode = bundle.getString("bottom_tab_navigation_fragment");
            isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
            shouldOnlyLoadLoyalty = bundle.getBoolean(MESSAGES_FRAGMENT_LOYALTY_OFFER);
            isCatering = bundle.getBoolean("is_catering", false);
            initUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so notification handling repeats unless the flags are
        // cleared, as the messages branch below does.
        AuthenticationResponse authenticationResponse = incentivioAplication.getAuthenticationSession();
        if(authenticationResponse == null){
            // The DEFAULT flow replaces this host with sign-in. HOME_SCREEN_FIRST starts
            // authentication only when the saved automatic_sign_in preference is true, and
            // otherwise leaves the user here signed out.
            if(incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                openSignInScreen();
            } else if(incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST){
                if(getSharedPreferences("myPreference", Context.MODE_PRIVATE).
                        getBoolean("automatic_sign_in", false)){
                    openAuthentication();
                }
            }

            // A push or beacon launch while signed out records that Messages should load once
            // sign-in completes.
            Bundle notificationDataBundle = getIntent().getExtras();
            if(notificationDataBundle != null && ((notificationDataBundle.containsKey("is_push_notification_data")
                    && notificationDataBundle.getBoolean("is_push_notification_data"))
                    || (notificationDataBundle.containsKey("is_beacon_notification_data") && notificationDataBundle.
                            getBoolean("is_beacon_notification_data")))){
                incentivioAplication.setLoadMessageFragmentAfterSignIn(true);
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                if ((bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data"))
                        || (bundle.containsKey("is_beacon_notification_data") && bundle.getBoolean("is_beacon_notification_data"))){
                    // Notifications go to Messages unless the intent explicitly sets
                    // is_notification_load_on_message_fragment to false.
                    boolean shouldLoadOnMessageFragment = true;
                    if(bundle.containsKey("is_notification_load_on_message_fragment")){
                        shouldLoadOnMessageFragment = bundle.getBoolean("is_notification_load_on_message_fragment");
                    }
                    FragmentManager fragmentManager = getFragmentManager();
                    if(shouldLoadOnMessageFragment){
                        // Messages opens only for a notification carrying a MessageID or OfferID,
                        // and only when no fragment tagged Messages is present, so a repeated
                        // resume does not replace it again.
                        if((bundle.containsKey("MessageID") || bundle.containsKey("OfferID")) &&
                                fragmentManager.findFragmentByTag("Messages") == null){
                            openMessagesFragment(fragmentManager);
                        }
                        // Clearing both flags on the stored intent stops the next onResume from
                        // treating the same launch as a fresh notification.
                        getIntent().putExtra("is_push_notification_data", false);
                        getIntent().putExtra("is_beacon_notification_data", false);
                    } else {
                        // The flags stay set in this branch, so the Home tag check is what keeps
                        // later resumes from rebuilding the home fragment.
                        if(fragmentManager.findFragmentByTag("Home") == null){
                            HomeFragment homeFragment = new HomeFragment();
                            homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                            fragmentManager.
                                    beginTransaction().replace(R.id.content_frame, homeFragment, "Home").commit();
                            setActionBarTitle(getString(R.string.title_home));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts for a result with SIGN_IN_REQUEST_CODE; unlike openSignInScreen, this host stays open
     * beneath the authentication screen.
     */
    private void openAuthentication() {
        Intent intent = new Intent(FragmentHostActivity.this, AuthenticationActivity.class);
        intent.putExtra(AUTHENTICATION_KEY, "SIGN_IN");
        startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }

    private void openSignInScreen() {
        // The overridden startActivity adds the screen-up animation after this launch.
        Intent intent =  new Intent(FragmentHostActivity.this, SignInActivity.class);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        startActivity(intent);
        // This host closes, so the sign-in screen is not left with this screen under it.
        finish();
    }

    /**
     * Builds arguments with refresh_messages_fragment always true, while the loyalty flag and
     * title depend on shouldOnlyLoadLoyalty. The fragment replaces the content under the tag
     * Messages, the tag onResume checks, and is not added to the back stack.
     */
    private void openMessagesFragment(FragmentManager fragmentManager){
        Bundle extras = new Bundle();
        extras.putBoolean("refresh_messages_fragment", true);
        if(!shouldOnlyLoadLoyalty){
            // actionBarTitle is used here without a null check, so this path relies on initUI
            // having run.
            actionBarTitle.setText(getString(R.string.fragment_messages_title_text));
        } else {
            extras.putBoolean(FragmentHostActivity.MESSAGES_FRAGMENT_LOYALTY_OFFER, true);
            actionBarTitle.setText(getString(R.string.fragment_messages_loyalty_title_text));
        }

        MessagesFragment messagesFragment = new MessagesFragment();
        messagesFragment.setArguments(extras);
        messagesFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        fragmentManager.beginTransaction().replace(R.id.content_frame, messagesFragment, "Messages").commit();
    }

    /**
     * Initialize UI components.
     */
    private void initUI(){
        // The platform action bar is hidden because the layout supplies its own title view and
        // back button.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        actionBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        ImageButton actionBarBackImageButton = findViewById(R.id.action_bar_back_image_button);
        actionBarBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the overridden onBackPressed so that the task-root handling and
                // the back animation apply.
                onBackPressed();
            }
        });

        if (fragmentMode != null) {
            replaceFragment();
        }
    }

    /**
     * Public entry point for swapping content. The card-flip animators apply only when
     * needAnimation is set, and addToBackStack records the transaction under fragmentTag so that
     * Back returns to the previous fragment. The title changes right away, although commit only
     * schedules the transaction.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String actionBarText, boolean addToBackStack, boolean needAnimation) {
        if (addToBackStack) {
            if(needAnimation){
                getFragmentManager().
                        beginTransaction().
                        setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in, R.animator.card_flip_left_out).
                        replace(R.id.content_frame, fragment, fragmentTag).
                        addToBackStack(fragmentTag).
                        commit();
            } else {
                getFragmentManager().
                        beginTransaction().
                        replace(R.id.content_frame, fragment, fragmentTag).
                        addToBackStack(fragmentTag).
                        commit();
            }
        } else {
            if(needAnimation){
                getFragmentManager().
                        beginTransaction().
                        setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in, R.animator.card_flip_left_out).
                        replace(R.id.content_frame, fragment, fragmentTag).
                        commit();
            } else {
                getFragmentManager().
                        beginTransaction().
                        replace(R.id.content_frame, fragment, fragmentTag).
                        commit();
            }
        }
        // Unlike setActionBarTitle, this assumes initUI has already assigned the title view.
        actionBarTitle.setText(actionBarText);
    }

    /**
     * Maps fragmentMode to a fragment and a title, ignoring case, so "storestabfragment" matches
     * StoresTabFragment; an unmatched mode changes nothing. Callers must ensure fragmentMode is
     * non-null, as initUI and the LOAD_LOCATION handler both do.
     */
    private void replaceFragment() {
        if (fragmentMode.equalsIgnoreCase(CheckInFragment.class.getSimpleName())) {
            // CheckInFragment mode actually shows CheckInCodeFragment, added without a tag.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new CheckInCodeFragment()).commit();
            actionBarTitle.setText(getString(R.string.check_in_code_page_header));
        } else if(fragmentMode.equalsIgnoreCase(StoresTabFragment.class.getSimpleName())){
            Bundle bundle = new Bundle();
            // A brand with menu ordering opens stores in MENU mode, otherwise in LOCATION mode;
            // the store list is shown only when the brand has no configurable store.
            bundle.putSerializable("store_fragment_mode_type", (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()?
                    StoresTabFragment.StoresFragmentMode.MENU: StoresTabFragment.StoresFragmentMode.LOCATION));
            bundle.putBoolean("show_store_list", !incentivioAplication.getBrand().isConfigurableStoreAvailable());
            bundle.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
            bundle.putBoolean("is_catering", isCatering);
            StoresTabFragment storesTabFragment = new StoresTabFragment();
            storesTabFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, storesTabFragment, "Locations").commit();
            // Catering launches reuse the same stores fragment and differ only in the is_catering
            // argument and this title.
            if(isCatering){
                actionBarTitle.setText(getString(R.string.catering_list));
            } else {
                actionBarTitle.setText(getString(R.string.store_list));
            }
        } else if(fragmentMode.equalsIgnoreCase(OrdersHistoryFragment.class.getSimpleName())){
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new OrdersHistoryFragment()).commit();
            actionBarTitle.setText(getString(R.string.past_orders_title));
        } else if(fragmentMode.equalsIgnoreCase(SettingsFragment.class.getSimpleName())){
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
            actionBarTitle.setText(getString(R.string.title_activity_settings));
        } else if(fragmentMode.equalsIgnoreCase(LoyaltyCardFragment.class.getSimpleName())){
            String loyaltyText = getString(R.string.title_loyalty_card);
            // Both card-ID modes use LoyaltyCardFragment and the points mode uses
            // LoyaltyCardPointsFragment; any other member card mode sets only the title and leaves
            // the content unchanged.
            if(incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID ||
                    incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
                LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
                loyaltyCardFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, loyaltyCardFragment, "LoyaltyCard").commit();
            } else if(incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_POINTS){
                LoyaltyCardPointsFragment loyaltyCardPointsFragment = new LoyaltyCardPointsFragment();
                loyaltyCardPointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, loyaltyCardPointsFragment, "LoyaltyCardPoints").commit();
            }
            actionBarTitle.setText(loyaltyText);
        } else if(fragmentMode.equalsIgnoreCase(PointsFragment.class.getSimpleName())){
            String loyaltyText = getString(R.string.title_loyalty);
            // Punch and custom punch modes switch the title to the punch string, while points mode
            // keeps the default loyalty title; the punch and points fragments share the Loyalty
            // tag.
            if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH) {
                loyaltyText = getString(R.string.title_loyalty_punches);
                LoyaltyPunchFragment loyaltyPunchFragment = new LoyaltyPunchFragment();
                // The info popup is requested through the activity's fragment manager before the
                // punch fragment itself is committed.
                loyaltyPunchFragment.showLoyaltyInfoPopup(getFragmentManager());
                getFragmentManager().beginTransaction().replace(R.id.content_frame, loyaltyPunchFragment, "Loyalty").commit();
            } else if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT) {
                PointsFragment pointsFragment = new PointsFragment();
                pointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, pointsFragment, "Loyalty").commit();
            } else if(incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH){
                loyaltyText = getString(R.string.title_loyalty_punches);
                CustomLoyaltyPunchFragment customLoyaltyPunchFragment = new CustomLoyaltyPunchFragment();
                getFragmentManager().beginTransaction().replace(R.id.content_frame, customLoyaltyPunchFragment, "Custom_Loyalty").commit();
            }
            actionBarTitle.setText(loyaltyText);
        } else if(fragmentMode.equalsIgnoreCase(LoyaltyYourImpactFragment.class.getSimpleName())){
            // Uses the same Loyalty tag as the punch and points fragments, so lookups by that tag
            // find whichever one is showing.
            getFragmentManager().
                    beginTransaction().
                    replace(R.id.content_frame, new LoyaltyYourImpactFragment(), "Loyalty").
                    commit();
            actionBarTitle.setText(R.string.loyalty_your_impact_title);
        } else if(fragmentMode.equalsIgnoreCase(StoresTabFragment.class.getSimpleName())){
            Bundle bundle = new Bundle();
            bundle.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.MENU);
            bundle.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
            bundle.putBoolean("is_catering", isCatering);
            StoresTabFragment storesTabFragment = new StoresTabFragment();
            storesTabFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, storesTabFragment, "Locations").commit();
            if(isCatering){
                actionBarTitle.setText(getString(R.string.catering_list));
            } else {
                actionBarTitle.setText(getString(R.string.store_list));
            }
        } else if(fragmentMode.equalsIgnoreCase(MessagesFragment.class.getSimpleName())){
            // Messages mode reuses the notification path, including its loyalty-only title choice.
            openMessagesFragment(getFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {
        // When this host is the only activity in its task, StarterActivity starts first so that
        // Back lands there instead of leaving the app; CLEAR_TOP removes activities above an
        // existing StarterActivity.
        if(this.isTaskRoot()) {
            Intent i = new Intent(this, StarterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onBackPressed();
        // The back animation is applied after super.onBackPressed has begun closing this screen.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this host, including openSignInScreen, gets the screen-up animation
        // through this override.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // openAuthentication goes through here, so results launches get the same animation.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * The null check covers fragments calling in when initUI never ran because the activity
     * started without extras.
     */
    public void setActionBarTitle(String title){
        if(actionBarTitle != null) {
            actionBarTitle.setText(title);
        }
    }

    /**
     * One listener instance is handed to the Home, Messages, loyalty card and points fragments;
     * process results are ignored.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccess, boolean isList) {
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType fragmentType) {
            // SIGN_IN broadcasts open_sign_in locally, returns RESULT_OK with Authentication set
            // to true to the caller, and closes this host. LOAD_HOME acts as Back. Other link
            // types do nothing.
            switch (fragmentType) {
                case SIGN_IN:
                    Intent registerUserIntent = new Intent().setAction("open_sign_in");
                    LocalBroadcastManager.getInstance(FragmentHostActivity.this).sendBroadcast(registerUserIntent);
                    Intent intent = new Intent();
                    intent.putExtra("Authentication", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case LOAD_HOME:
                    onBackPressed();
                    break;
                case LOAD_LOCATION:
                    // Overwrites the launch mode so that replaceFragment takes the
                    // StoresTabFragment branch, the same mapping used at startup.
                    fragmentMode = StoresTabFragment.class.getSimpleName();
                    replaceFragment();
                    break;
            }
        }

    };
}
