package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BlogWebViewFragment;
import com.ce.android.base.app.fragment.ContactUsFragment;
import com.ce.android.base.app.fragment.EasyOrderingOptionFragment;
import com.ce.android.base.app.fragment.FeedbackFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: HomeFragment in the content frame, and a drawer built from the brand's
 * getDrawerMenuItems() whose entries open their sections through FragmentHostActivity.
 */
public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String HOME_FRAGMENT_TAG = "Home";
    private static final String REQUEST_PASSWORD_RESET_FRAGMENT_TAG = "RequestPasswordResetFragment";

    /**
     * Local broadcasts: a screen asks for the sign-in screen, or reports a finished sign-in.
     */
    private static final String ACTION_OPEN_SIGN_IN = "open_sign_in";
    private static final String ACTION_OPEN_SIGN_IN_SUCCESS = "open_sign_in_success";

    private IncentivioAplication incentivioAplication;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private List<DrawerMenuItem> drawerMenuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

        setupActionBar();
        setupDrawer();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(openSignInReceiver, new IntentFilter(ACTION_OPEN_SIGN_IN));
        localBroadcastManager.registerReceiver(signInSuccessReceiver, new IntentFilter(ACTION_OPEN_SIGN_IN_SUCCESS));

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(getString(R.string.title_home));
                }
            }
        });

        if (savedInstanceState == null) {
            loadHomeFragment();
        } else {
            HomeFragment homeFragment = (HomeFragment) getFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAG);
            if (homeFragment != null) {
                homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            }
        }
    }

    /**
     * Re-entry (CLEAR_TOP / SINGLE_TOP) returns to the home content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        closeDrawer();
        loadHomeFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openMessagesAfterSignIn();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(openSignInReceiver);
        localBroadcastManager.unregisterReceiver(signInSuccessReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Shows a fragment in the content frame on the back stack under the tag, with the title.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String title) {
        getFragmentManager().
                beginTransaction().
                replace(R.id.content_frame, fragment, fragmentTag).
                addToBackStack(fragmentTag).
                commit();
        setTitle(title);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        CustomActionBarResource customActionBarResource = incentivioAplication.getCustomActionBarResource();
        if (customActionBarResource != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customActionBarResource.getLayoutId());
        }
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                openSection(drawerMenuItems.get(position));
            }
        });
        refreshDrawer();
    }

    /**
     * Rebuilds the drawer entries from the brand.
     */
    private void refreshDrawer() {
        drawerMenuItems = new ArrayList<>();
        if (incentivioAplication.getDrawerMenuItems() != null) {
            drawerMenuItems.addAll(incentivioAplication.getDrawerMenuItems());
        }
        if (incentivioAplication.getBrand().isEasyOrderingEnabledFromTabMenu()) {
            drawerMenuItems.add(new DrawerMenuItem(getString(R.string.drawer_easy_order),
                    EasyCodeActivity.class.getSimpleName()));
        }
        List<String> titles = new ArrayList<>();
        for (DrawerMenuItem item : drawerMenuItems) {
            titles.add(item.getTitle());
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, R.id.drawer_list_item_text, titles));
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Home, the points scanner, feedback, contact us and the blog are shown here, the gift card
     * screen opens on its own and the easy-order entry offers its choices; every other section
     * opens in FragmentHostActivity by its fragment's simple class name.
     */
    private void openSection(DrawerMenuItem item) {
        if (HomeFragment.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            loadHomeFragment();
        } else if (GiftCardViewActivity.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            // The user's default gift card, for a signed-in user.
            if (incentivioAplication.getAuthenticationSession() != null) {
                startActivity(new Intent(this, GiftCardViewActivity.class).putExtra(GiftCardViewActivity.EXTRA_KEY_IS_DEFAULT_CARD, true));
            } else {
                openSignIn();
            }
        } else if (EasyCodeActivity.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            showEasyOrderingOptions();
        } else if (PointScannerFragment.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            // The points scanner is hosted here: it shows its result through replaceFragment.
            replaceFragment(new PointScannerFragment(), PointScannerFragment.class.getSimpleName(), item.getTitle());
        } else if (FeedbackFragment.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            replaceFragment(new FeedbackFragment(), FeedbackFragment.class.getSimpleName(), item.getTitle());
        } else if (ContactUsFragment.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            replaceFragment(new ContactUsFragment(), ContactUsFragment.class.getSimpleName(), item.getTitle());
        } else if (BlogWebViewFragment.class.getSimpleName().equalsIgnoreCase(item.getFragmentName())) {
            replaceFragment(new BlogWebViewFragment(), BlogWebViewFragment.class.getSimpleName(), item.getTitle());
        } else {
            openSection(item.getFragmentName());
        }
    }

    private void openSection(String fragmentName) {
        openSection(fragmentName, false);
    }

    private void openSection(String fragmentName, boolean isCatering) {
        Intent intent = new Intent(this, FragmentHostActivity.class);
        intent.putExtra("bottom_tab_navigation_fragment", fragmentName);
        intent.putExtra(Constants.COMING_FROM_MENU_DRAWER_KEY, true);
        intent.putExtra(Constants.IS_CATERING_KEY, isCatering);
        startActivity(intent);
    }

    /**
     * The easy-order entry's choices: a regular or catering order starts from the store list, the
     * office program from the easy-order code screen.
     */
    private void showEasyOrderingOptions() {
        EasyOrderingOptionFragment optionFragment = EasyOrderingOptionFragment.newInstance(null, null);
        optionFragment.setEasyOrderingOptionListener(new EasyOrderingOptionFragment.EasyOrderingOptionListener() {
            @Override
            public void onRegularOrderClick() {
                openSection(StoresTabFragment.class.getSimpleName(), false);
            }

            @Override
            public void onCateringOrderClick() {
                openSection(StoresTabFragment.class.getSimpleName(), true);
            }

            @Override
            public void onOfficeProgramClick() {
                startActivity(new Intent(MainActivity.this, EasyCodeActivity.class));
            }
        });
        optionFragment.show(getFragmentManager(), EasyOrderingOptionFragment.class.getSimpleName());
    }

    /**
     * Clears the back stack and shows HomeFragment, unless it is already shown.
     */
    private void loadHomeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment, HOME_FRAGMENT_TAG).commit();
        }
        setTitle(getString(R.string.title_home));
    }

    private void openSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    private void openRequestPasswordReset(boolean isFromSignUp) {
        RequestPasswordResetFragment fragment = new RequestPasswordResetFragment();
        fragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        Bundle bundle = new Bundle();
        bundle.putString("req_pwd_reset_frg_key_return_frg", isFromSignUp
                ? "req_pwd_reset_frg_return_frg_sign_up" : "req_pwd_reset_frg_return_frg_sign_in");
        fragment.setArguments(bundle);
        replaceFragment(fragment, REQUEST_PASSWORD_RESET_FRAGMENT_TAG,
                getString(R.string.fragment_request_password_reset_title_text));
    }

    /**
     * After a sign-in: the drawer is rebuilt, and the messages section opens when a notification
     * asked for it while signed out.
     */
    private void onSignInSuccess() {
        refreshDrawer();
        invalidateOptionsMenu();
        openMessagesAfterSignIn();
    }

    private void openMessagesAfterSignIn() {
        if (incentivioAplication.isLoadMessageFragmentAfterSignIn()
                && incentivioAplication.getAuthenticationSession() != null) {
            incentivioAplication.setLoadMessageFragmentAfterSignIn(false);
            openSection(MessagesFragment.class.getSimpleName());
        }
    }

    private BroadcastReceiver openSignInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received " + intent.getAction());
            openSignIn();
        }
    };

    private BroadcastReceiver signInSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received " + intent.getAction());
            onSignInSuccess();
        }
    };

    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccess, boolean isNewUserDuringProcess) {
            if (isSuccess) {
                onSignInSuccess();
            }
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            switch (linkType) {
                case SIGN_IN:
                    openSignIn();
                    break;
                case SIGN_UP:
                    startActivity(new Intent(MainActivity.this, SignUpActivity.class));
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openRequestPasswordReset(false);
                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openRequestPasswordReset(true);
                    break;
                case LOAD_HOME:
                case GUEST:
                    loadHomeFragment();
                    break;
                case LOAD_LOCATION:
                    openSection(StoresTabFragment.class.getSimpleName());
                    break;
            }
        }
    };
}
