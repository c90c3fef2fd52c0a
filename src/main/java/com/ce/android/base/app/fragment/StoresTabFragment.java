/*
 * Hosts the store locator screen as two tabs, a store list and a map, swapped in one content area,
 * or skips the tabs and opens a brand's single configured store directly. onCreateView reads the
 * mode and flags from the arguments and inflates the tab bar. onActivityCreated then either loads
 * the list tab or, for a configurable-store brand without the list flag, binds
 * OrderLocationService, fetches that store's details and launches the orders or category screen
 * for it. The list and map children share locationStoreListener, which holds the last store
 * results and reveals the tab bar once more than one store is known. selectedFragment records the
 * active tab so the pressed state of the two buttons can be restored on resume and on location
 * broadcasts.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

public class StoresTabFragment extends Fragment implements View.OnTouchListener {

    /**
     * Argument key for the StoresFragmentMode; the same key is used when forwarding the mode to
     * the list and map children.
     */
    public final static String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
    /**
     * Argument key; when true, a configurable-store brand still shows the list instead of opening
     * its store directly.
     */
    public static final String SHOULD_SHOW_LIST = "show_store_list";
    private static final String LOCATION_LIST_TAG = "LOCATION_LIST";
    private static final String LOCATION_MAP_TAG = "LOCATION_MAP";
    private static final String TAG = StoresTabFragment.class.getSimpleName();

    /**
     * MENU is passed on to the orders screen as the intent_extra_store_fragment_is_type_menu flag.
     */
    public enum StoresFragmentMode {
        MENU, LOCATION
    }

    private Button listButton;
    private Button mapButton;

    // Passed on by method which launches this activity
    private StoresFragmentMode storesFragmentMode = null;
    /**
     * Null until the service connection delivers it; getOrderLocationDetail binds the service
     * while it is null, and the connection callback then calls getOrderLocationDetail again.
     */
    private OrderLocationService orderLocationService = null;

    /**
     * Non-null only from showProgressDialog until a successful stopProgressDialog, which keeps a
     * second dialog from being stacked on the first.
     */
    private ProgressDialog progressDialog = null;

    private boolean shouldShowListView = false;

    //true if its coming from Menu Drawer
    private boolean isComingFromMenuDrawer = false;
    /**
     * Either LOCATION_LIST_TAG or LOCATION_MAP_TAG; starts on the list to match the initial button
     * state.
     */
    private String selectedFragment = LOCATION_LIST_TAG;

    /**
     * Both children are built once and kept, so switching back to a tab reuses the same instance
     * once the manager no longer holds it under its tag.
     */
    private StroresMapFragment storesMapFragment = null;
    private StoreListFragment storeListFragment = null;

    private LinearLayout customTabLayout = null;

    private boolean isCatering = false;
    /**
     * Set in onCreateView when not coming from the menu drawer and the app config has an active
     * custom catalog; forwarded to both children.
     */
    private boolean isMenuBrowsing = false;

    /**
     * Shared by the list and map children, so results stored by one are readable by the other
     * through getStores.
     */
    protected LocationStoreListener locationStoreListener = new LocationStoreListener() {

        List<Store> storeList;

        @Override
        public List<Store> getStores() {
            return storeList;
        }

        @Override
        public void setStores(List<Store> storeResults) {

            storeList = storeResults;

            // Example: a result of 3 stores shows the tab bar, while 1 store leaves it unchanged
            // unless opened from the menu drawer; it is never hidden here, so a later single
            // result keeps it visible.
            if (storeList.size() > 1 || isComingFromMenuDrawer)
                customTabLayout.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Handed to the store list: an expired session there asks the app for the sign-in screen
     * (MainActivity opens it on "open_sign_in") and closes this screen.
     */
    private BaseFragment.BaseFragmentStatusListener storeListStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean status, boolean isNewUserDuringProcess) {
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            if (linkType == BaseFragment.LinkType.SIGN_IN && getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("open_sign_in"));
                getActivity().finish();
            }
        }
    };

    /**
     * Re-applies the pressed state of both buttons from selectedFragment whenever a location
     * broadcast arrives.
     */
    private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
                listButton.setPressed(true);
                mapButton.setPressed(false);
            } else {
                listButton.setPressed(false);
                mapButton.setPressed(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating View");
        // All arguments are optional; with none the mode stays null and every flag stays false.
        Bundle b = getArguments();
        if (b != null) {
            storesFragmentMode = (StoresFragmentMode) b.getSerializable(STORE_FRAGMENT_MODE_TYPE);
            shouldShowListView = b.getBoolean(SHOULD_SHOW_LIST);   // from intent extra

            //If coming from Menu Drawer
            isComingFromMenuDrawer = b.getBoolean("coming_from_menu_drawer");
            isCatering = b.getBoolean("is_catering");

        }
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // Menu browsing when not coming from the Menu Drawer and a custom catalog is active
        if (!isComingFromMenuDrawer && (appConfigResponse != null && appConfigResponse.getCustomCatalog() != null && appConfigResponse.getCustomCatalog().isIsActive() == true))
            isMenuBrowsing = true;


        View abmStoreTabLayout = inflater.inflate(R.layout.store_tab_layout, container, false);

        customTabLayout = (LinearLayout) abmStoreTabLayout.findViewById(R.id.store_tab_layout);

        listButton = (Button) abmStoreTabLayout.findViewById(R.id.store_tab_layout_list_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), listButton, TextViewUtils.TextViewTypes.TAB_BUTTON);
        // Tabs switch through onTouch on ACTION_DOWN rather than through click listeners.
        listButton.setOnTouchListener(this);

        mapButton = (Button) abmStoreTabLayout.findViewById(R.id.store_tab_layout_map_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), mapButton, TextViewUtils.TextViewTypes.TAB_BUTTON);
        mapButton.setOnTouchListener(this);

        // List is the starting tab, matching the initial value of selectedFragment.
        listButton.setPressed(true);
        mapButton.setPressed(false);

        // Create an intentfilter and register it with the Local Broadcast Receiver to receive location related Broadcasts
        IntentFilter intentFilter = new IntentFilter("com.ce.android.base.app.util.location_util_broadcast");
        // The receiver is registered on each view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationBroadcastReceiver, intentFilter);

        return abmStoreTabLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Brands with a configurable store open it directly unless the list was requested; the tab
        // bar is hidden on that path.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {

            if (shouldShowListView) {
                loadListFragment();
            } else {

                // Hiding the custom Tab Layout
                customTabLayout.setVisibility(View.GONE);

                //This gets the Configurable Store
                getOrderLocationDetail();
            }

        } else {
            //This will always show Location List as
            // - No Configurable Store Id
            loadListFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-applies the tab buttons' pressed state from selectedFragment each time the screen
        // resumes.
        if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
            listButton.setPressed(true);
            mapButton.setPressed(false);
        } else {
            listButton.setPressed(false);
            mapButton.setPressed(true);
        }

    }

    /**
     * Make API call
     */
    private void getOrderLocationDetail() {

        // Without a connection only the no-internet alert is shown; its retry button calls back
        // into this method.
        boolean isNetworkConnectionAvailable = CommonUtils.isConnectionAvailable(getActivity());
        if (isNetworkConnectionAvailable) {

            // While the service is not yet bound, the else branch binds it and onServiceConnected
            // re-enters this method, which then takes this request branch.
            if (orderLocationService != null) {

                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId());
                    // The progress dialog is shown after the request is issued; both listener
                    // callbacks close it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    // RETRY on this generic error alert repeats the request through
                    // customAlertDialogListener.
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                Intent orderServiceLocationIntent = new Intent(getActivity(), OrderLocationService.class);
                getActivity().bindService(orderServiceLocationIntent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Opens the orders tab or the category list for the given store
     */
    private void loadStoreActivity(Store store) {

        // A store accepting delivery or pickup goes to the orders screen, otherwise to the
        // category list; menuButtonAvailable is the negation of hasOrderCapability, so it is
        // always true on the category branch.
        boolean hasOrderCapability = (store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted());
        boolean menuButtonAvailable = !(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted());

        if (hasOrderCapability) {

            try {
                Intent intent = new Intent();
                intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(
                        IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresFragmentMode.MENU);
                bundle.putBoolean("intent_extra_store_has_order_capability", true);

                intent.putExtras(bundle);

                // Sets the shared order manager to the brand's default order method before opening
                // the orders screen.
                OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());

                getActivity().startActivity(intent);

                // With a custom catalog enabled the hosting activity finishes after the launch, so
                // back does not return to it.
                if (CommonUtils.isCustomCatalogEnabledFromAppConfig())
                    getActivity().finish();


            } catch (ActivityNotFoundException anfe) {
                Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anfe.getMessage());
                anfe.printStackTrace();

                // Either failure to start the screen ends in the same short toast.
                Toast.makeText(getActivity(), this.getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                e.printStackTrace();

                Toast.makeText(getActivity(), this.getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(
                        IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));

                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean("intent_extra_store_has_order_capability", false);
                bundle.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);

                intent.putExtras(bundle);

                getActivity().startActivity(intent);

                if (CommonUtils.isCustomCatalogEnabledFromAppConfig())
                    getActivity().finish();

            } catch (ActivityNotFoundException anfe) {
                Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + anfe.getMessage());
                anfe.printStackTrace();

                Toast.makeText(getActivity(), this.getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.v(TAG, "[Exception:GroupListingActivity]" + e.getMessage());
                e.printStackTrace();

                Toast.makeText(getActivity(), this.getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * @return the fragment manager that hosts the list and map tabs
     */
    private FragmentManager getStoresFragmentManager() {
        FragmentManager fragmentManager;

        // Child fragment manager on API 17 and above; older builds place the tabs in this
        // fragment's own manager.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            fragmentManager = getChildFragmentManager();
        } else {
            fragmentManager = getFragmentManager();
        }

        return fragmentManager;
    }

    /**
     * Function to load list fragment
     */
    private void loadListFragment() {

        FragmentManager storesFragmentManager = getStoresFragmentManager();
        if (storesFragmentManager != null) {
            // A list already attached under its tag is left in place, so tapping the active tab
            // changes nothing but the button state.
            Fragment fragment = storesFragmentManager.findFragmentByTag(LOCATION_LIST_TAG);

            if (fragment == null) {
                // The list fragment and its arguments are built only the first time; later
                // switches reuse that instance.
                if (storeListFragment == null) {

                    Bundle args = new Bundle();
                    args.putSerializable(STORE_FRAGMENT_MODE_TYPE, storesFragmentMode);
                    args.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
                    args.putBoolean("is_catering", isCatering);
                    args.putBoolean("is_menu_browsing", isMenuBrowsing);
                    storeListFragment = new StoreListFragment();
                    storeListFragment.setLocationStoreListener(locationStoreListener);
                    storeListFragment.setBaseFragmentStatusListener(storeListStatusListener);
                    storeListFragment.setArguments(args);
                }

                // replace swaps out the map fragment if present; the transaction is not added to
                // the back stack.
                storesFragmentManager.beginTransaction().replace(R.id.store_tab_content_layout, storeListFragment, LOCATION_LIST_TAG).commit();
            }
        }

        // Button state and selectedFragment are updated even when no transaction ran.
        listButton.setPressed(true);
        mapButton.setPressed(false);
        selectedFragment = LOCATION_LIST_TAG;

    }

    /**
     * Function to load map fragment
     */
    private void loadMapFragment() {

        FragmentManager storesFragmentManager = getStoresFragmentManager();

        // The map is loaded only while the fragment tagged Locations in the outer manager is
        // visible; otherwise just the button state and selectedFragment change.
        if (getFragmentManager().findFragmentByTag("Locations").isVisible()) {
            if (storesFragmentManager != null) {
                Fragment fragment = storesFragmentManager.findFragmentByTag(LOCATION_MAP_TAG);

                if (fragment == null) {
                    if (storesMapFragment == null) {

                        // Unlike the list, the map gets no menu-drawer flag and no status
                        // listener.
                        Bundle args = new Bundle();
                        args.putSerializable(STORE_FRAGMENT_MODE_TYPE, storesFragmentMode);
                        args.putBoolean("is_catering", isCatering);
                        args.putBoolean("is_menu_browsing", isMenuBrowsing);
                        storesMapFragment = new StroresMapFragment();
                        storesMapFragment.setLocationStoreListener(locationStoreListener);
                        storesMapFragment.setArguments(args);
                    }
                    storesFragmentManager.beginTransaction().replace(R.id.store_tab_content_layout, storesMapFragment, LOCATION_MAP_TAG).commit();
                }
            }
        }

        listButton.setPressed(false);
        mapButton.setPressed(true);
        selectedFragment = LOCATION_MAP_TAG;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Acts on the first touch down; returning true consumes every event, so the buttons' own
        // press and click handling never runs and the pressed state is set by hand instead.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int viewId = view.getId();
            if (viewId == R.id.store_tab_layout_list_button) {
                loadListFragment();
            } else if (viewId == R.id.store_tab_layout_map_button) {
                loadMapFragment();
            }
        }

        return true;
    }

    //======================================//
    // CUSTOM ALERT DIALOG METHODS - Starts //
    //======================================//
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // CUSTOM_ERROR alerts are ignored; for other types RETRY refetches the configured
            // store and DISMISS only logs.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        getOrderLocationDetail();
                        break;

                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                }
            }
        }
    };
    //====================================//
    // CUSTOM ALERT DIALOG METHODS - Ends //
    //====================================//

    //=================================//
    // PROGRESS DIALOG METHODS - Starts//
    //=================================//
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable, so it stays until a location detail callback closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {

        // Skipped when the activity is gone or finishing, in which case progressDialog keeps its
        // value.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    //===============================//
    // PROGRESS DIALOG METHODS - Ends//
    //===============================//

    //=========================================//
    // ORDER LOCATION DETAIL METHODS - Starts  //
    //=========================================//
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            // The progress dialog is closed first on both success and error.
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + store);
            // A null store gets the same generic error alert as a failed request.
            if (store != null) {
                loadStoreActivity(store);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException incentivioException) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            incentivioException.printStackTrace();
        }
    };

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to LocalBinder to reach the service instance directly.
            LocalBinder<OrderLocationService> serviceBinder = (LocalBinder<OrderLocationService>) iBinder;
            orderLocationService = serviceBinder.getService();

            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // Repeats the request now that the service is set; the listener is set again
                // inside that call as well.
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The next getOrderLocationDetail call will bind the service again.
            orderLocationService = null;
        }
    };
    //=======================================//
    // ORDER LOCATION DETAIL METHODS - Ends  //
    //=======================================//

    public interface LocationStoreListener {
        /**
         * Last results stored by a child; null before any setStores call.
         */
        List<Store> getStores();

        void setStores(List<Store> storeResults);
    }
}
