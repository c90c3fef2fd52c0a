/*
 * Shows a paged list of nearby stores and sends the user on to ordering, menu, detail, phone or
 * map screens. onViewCreated binds OrderLocationService, and its connection callback registers
 * this fragment as the listener and requests the first page. Results arrive in
 * onOrderLocationSuccess or onOrderLocationError, which merge or roll back the shared paging,
 * isLoading and stores state. Scrolling near the end and pull-to-refresh request further pages,
 * and the isLoading flag stops a new request from starting while one is pending. When exactly one
 * store comes back and the screen was not opened from the menu drawer, the fragment opens that
 * store directly instead of showing the list.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.stores.TimeSlot;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.util.LocalBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the pull-to-refresh listener for the swipe layout and as the OrderLocationListener that
 * receives the results of getOrderLocations calls.
 */
public class StoreListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OrderLocationListener {

    private static final String TAG = "StoreListFragment";

    /**
     * Key for getting and setting the store fragment mode.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";

    /**
     * The root view.
     */
    private View rootView;

    /**
     * Set from getActivity in onCreateView and passed to every adapter this fragment builds.
     */
    private Context context;
    private RecyclerView storesRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private StoresRecyclerViewAdaptor adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Page size sent with each request, read from the brand settings.
     */
    private int storeLimit;
    private StoresService storesService = null;
    /**
     * Null means the next request starts at page 0 with storeLimit items. Otherwise the current
     * page is advanced before each request, stepped back on an error or null response, and
     * replaced by the server's paging on success.
     */
    private Paging paging = null;
    /**
     * True while an order-locations request is pending. Both request methods and the scroll
     * listener check it so that at most one page is requested at a time.
     */
    private boolean isLoading = false;
    private boolean isComingFromMenuDrawer = false;
    /**
     * The adapter is built on this same list instance, so in-place changes show up after
     * notifyDataSetChanged. Replacing the list, as onRefresh does, requires a new adapter.
     */
    private List<Store> stores = new ArrayList<>();
    private LinearLayout mainLayout;
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;
    /**
     * Called unconditionally at the end of onOrderLocationSuccess, so it must be set through
     * setLocationStoreListener before the first page arrives.
     */
    private StoresTabFragment.LocationStoreListener locationStoreListener;
    /**
     * Stays null until the bound service connects, and both load methods do nothing while it is
     * null.
     */
    private OrderLocationService orderLocationService = null;
    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;

    @Override
    public void onResume() {
        super.onResume();

        // Matches the padding reset in onOrderLocationSuccess, so a list already loaded before a
        // pause keeps the same layout.
        if (stores.size() > 0) {
            mainLayout.setPadding(0, 0, 0, 0);
        }
        // When exactly one store is listed, no configurable store id is set and the screen was not
        // opened from the menu drawer, the fragment has already sent the user into that store's
        // flow, so coming back here closes the activity.
        if (stores.size() == 1 && isComingFromMenuDrawer == false
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() == null) {
            getActivity().finish();
        } else {
            // Paired with stopLocationUpdates in onPause, so location is tracked only while the
            // list is in the foreground.
            LocationUtil.getInstance().startLocationUpdates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field and returned again when the view is recreated, so
        // the list and its views survive going back and forth between screens.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.stores, container, false);
            storesRecyclerView = (RecyclerView) rootView.findViewById(R.id.storesList);
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.stores_swipe_container);
            mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        }

        checkForLocationPermissions(true);

        context = getActivity();

        storeLimit = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getLocationStoreCountPerPage();

        // Assumes the fragment was created with arguments; a missing bundle would throw here.
        Bundle bundle = getArguments();
        storesFragmentMode = (StoresTabFragment.StoresFragmentMode) bundle
                .getSerializable(STORE_FRAGMENT_MODE_TYPE);

        isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");

        isCatering = bundle.getBoolean("is_catering", false);
        isMenuBrowsing = bundle.getBoolean("is_menu_browsing", false);

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setBackgroundDrawable(
                    getActivity().getResources().getDrawable(R.color.action_bar_background_color));
        }

        // On first creation the list is empty and nothing happens. When the view is recreated, the
        // list kept from before is filtered again against the current time.
        filterStores();

        // The adapter shares the stores list, so pages merged into it later only need a
        // notifyDataSetChanged to appear.
        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener,
                isComingFromMenuDrawer, isMenuBrowsing);
        adapter.setStoreFragmentMode(storesFragmentMode);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        storesRecyclerView.setLayoutManager(linearLayoutManager);
        storesRecyclerView.setHasFixedSize(true);
        storesRecyclerView.setNestedScrollingEnabled(false);
        storesRecyclerView.setAdapter(adapter);
        // Pagination is driven by this listener; see onScrolled below.
        storesRecyclerView.addOnScrollListener(onScrollListener);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray);

        return rootView;
    }

    /**
     * Method to filter stores which timings overlap with current time.
     */
    private void filterStores() {
        // Runs only when the brand enables time-based filtering and there are stores. A store
        // stays only if one of today's pickup time slots, shifted earlier by its pickup processing
        // time, strictly contains the current time of day. Example: slot 09:00:00 to 17:00:00 with
        // 15 minutes of processing (900000 ms) gives a window of 08:45:00 to 16:45:00, so at 16:50
        // the store is removed. Stores with no pickup hours, or none for today, are always
        // removed.
        if (stores != null && stores.size() > 0 && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()) {
            List<Store> filteredStoreList = new ArrayList<>(0);
            Calendar calendar = Calendar.getInstance();
            // The day name is formatted in English so it can be matched case-insensitively against
            // getDayOfWeek.
            String currentDayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime());
            for (Store store : stores) {
                int processingTime;
                if (store.getPickupOrderHours() != null && store.getPickupOrderHours().size() > 0) {
                    for (OrderHours orderHours : store.getPickupOrderHours()) {
                        if (orderHours.getDayOfWeek().equalsIgnoreCase(currentDayOfWeek)) {
                            try {
                                // Minutes are converted to milliseconds so they can be subtracted
                                // from the parsed slot times.
                                processingTime = store.getPickupProcessingTime() * 60 * 1000;
                                if (orderHours.getTimeSlots() != null && orderHours.getTimeSlots().size() > 0) {
                                    for (TimeSlot timeSlot : orderHours.getTimeSlots()) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                        Date endTime = new Date(dateFormat.parse(timeSlot.getEndTime()).getTime() - processingTime);
                                        Date startTime = new Date(dateFormat.parse(timeSlot.getStartTime()).getTime() - processingTime);
                                        // The current time is formatted to HH:mm:ss and parsed
                                        // back, so it falls on the same base date as the parsed
                                        // slot times and only the time of day is compared.
                                        Date toBeCompareTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(calendar.getTime()));
                                        if ((startTime.before(toBeCompareTime) && endTime.after(toBeCompareTime))) {
                                            filteredStoreList.add(store);
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Filters in place instead of assigning a new list, so an adapter built on stores sees
            // the result.
            stores.clear();
            stores.addAll(filteredStoreList);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding is asynchronous. The first page is requested from orderLocationServiceConnection
        // once the service connects, not here.
        getActivity().bindService(new Intent(getActivity(), OrderLocationService.class), orderLocationServiceConnection
                , Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // The shared stores service is unbound only when the holder reports it as connected.
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                IncentivioAplication.getIncentivioAplicationInstance()
                        .unbindService(Constants.STORES_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // unbindService throws if this connection is not bound, for example when the service never
        // connected, so the exception is caught to let onDestroy finish.
        try {
            getActivity().unbindService(orderLocationServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clearing paging makes the next request start again from page 0.
        paging = null;
        // A new list instance is not shared with the old adapter, so a new adapter is built on it
        // just below.
        stores = new ArrayList<Store>();
        filterStores();

        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener,
                isComingFromMenuDrawer, isMenuBrowsing);
        adapter.setStoreFragmentMode(storesFragmentMode);
        storesRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Forced to false so the refresh request goes out even if an earlier page request is still
        // pending.
        isLoading = false;
        CommonUtils.saveBooleanPreference(getActivity(),
                "dont_show_location_enable_popup", false);

        checkForLocationPermissions(true);
        // With paging cleared and the list empty, this requests page 0 and shows the swipe
        // spinner.
        loadOrderLocations();
    }

    /**
     * Method to load stores through the stores service.
     */
    private void loadStores() {
        // Registering first means that, if the stores service has to be bound below, its
        // connection callback re-enters this method.
        ServiceConnectionsHolder.getInstance()
                .setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                if (storesService != null) {
                    storesService.setStoresServiceListener(storesListener);

                    // Uses the same paging and isLoading state as loadOrderLocations, so a page
                    // requested here also advances the counter the scroll listener relies on. Its
                    // results reach storesListener, which only logs them.
                    if (!isLoading && orderLocationService != null) {
                        isLoading = true;

                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(storeLimit);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Location lastLocation = getLastLocation();
                        // getLastLocation returns null when the fragment is detached or no fix is
                        // known, so the application's default location is sent instead.
                        if (lastLocation == null) {
                            lastLocation = IncentivioAplication.getIncentivioAplicationInstance()
                                    .getDefaultLocation();
                        }
                        try {
                            storesService.getStores(new StoresRequest(paging, lastLocation,
                                    200000, isCatering, isMenuBrowsing));
                        } catch (IncentivioException e) {
                            e.printStackTrace();
                            isLoading = false;
                        }
                    }
                }
            } else {
                // Not connected yet, so the service is bound, and serviceConnectionsHolderListener
                // calls loadStores again once it connects.
                IncentivioAplication.getIncentivioAplicationInstance()
                        .bindService(Constants.STORES_SERVICE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Method to load order locations.
     */
    private void loadOrderLocations() {
        // Without a connection, a NO_INTERNET dialog is shown instead. Its RETRY button leads back
        // to onRefresh through customAlertDialogListener.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && orderLocationService != null) {
                isLoading = true;

                // First page: page 0 with storeLimit items. Later calls ask for the page after the
                // last one recorded, for example page 2 after the server reported page 1.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(storeLimit);
                    paging.setCurrentPage(0);
                } else {
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }

                Location lastLocation = getLastLocation();
                if (lastLocation == null) {
                    lastLocation = IncentivioAplication.getIncentivioAplicationInstance()
                            .getDefaultLocation();
                }
                try {
                    orderLocationService.getOrderLocations(new StoresRequest(paging, lastLocation,
                            200000
                            , isCatering, isMenuBrowsing));

                    // These branches look at the stores held before the response arrives. An empty
                    // list shows the pull-to-refresh spinner after a 100 ms delay. A single store
                    // opens directly. Otherwise a loader row is shown at the end of the list.
                    if (stores.size() == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        }, 100);
                    } else if (stores.size() == 1
                            && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() == null
                            && !isComingFromMenuDrawer) {
                        // A store that accepts neither delivery nor pickup cannot start an order.
                        // Outside menu browsing the user gets an error dialog that closes the
                        // activity; in menu browsing the store's menu opens instead.
                        if (stores.get(0).isDeliveryOrdersAccepted() || stores.get(0).isPickupOrdersAccepted()) {
                            openOrderingFlow(stores.get(0));
                        } else {
                            if (!isMenuBrowsing) {
                                CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {

                                    @Override
                                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, final CustomAlertDialog.CustomAlertDialogType type) {
                                        getActivity().finish();
                                    }
                                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                            } else {
                                openNonOrderingFlow(stores.get(0));
                            }
                        }
                    } else {
                        adapter.setShowLoader(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Receives results of loadStores only. It logs them, and the list is filled only by
     * onOrderLocationSuccess.
     */
    private StoresListener storesListener = new StoresListener() {

        @Override
        public void onStoreServiceSuccess(StoresResponse response) {
            Log.d(TAG, "Received response: " + response);
        }

        @Override
        public void onStoreServiceError(IncentivioException error) {
            Log.d(TAG,
                    "Error occurred while loading stores. " + error.getErrorMessage());
        }
    };

    @Override
    public void onOrderLocationSuccess(StoresResponse response) {
        // Removes the padding on the first response, as onResume does once stores exist.
        mainLayout.setPadding(0, 0, 0, 0);
        if (response == null) {
            Log.d(TAG, "Empty response for Stores");

            // Steps the page counter back so the next attempt asks for the same page again.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        Log.d(TAG, "Stores [" + response.getStores() + "] retrieved successfully");

        if (response.getStores().size() > 0) {
            // New stores are appended only if the list does not already hold an equal one, and the
            // whole list is then filtered by time again.
            stores.addAll(getNonDuplicateValues(response.getStores()));
            filterStores();
            if (stores.size() > 0) {
                // Only when location services are off, the list is sorted by the Store's natural
                // order, given a fresh adapter and published to the application. With location
                // services on, the server's order is kept.
                if (!LocationUtil.getInstance().isLocationServicesEnabled()) {
                    Collections.sort(stores);
                    adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener,
                            isComingFromMenuDrawer, isMenuBrowsing);
                    adapter.setStoreFragmentMode(storesFragmentMode);
                    storesRecyclerView.setAdapter(adapter);

                    IncentivioAplication.getIncentivioAplicationInstance().setStores(stores);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Every store was filtered out by time. Unless opened from the menu drawer, the
                // user gets an error dialog whose button closes the activity.
                if (!isComingFromMenuDrawer && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {

                        @Override
                        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, final CustomAlertDialog.CustomAlertDialogType type) {
                            getActivity().finish();
                        }
                    }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                }
            }
        }

        // The server's paging replaces the local one, so onScrolled compares the server's total
        // pages with the page it reports as current.
        paging = response.getPaging();
        Log.d(TAG, "Stores loaded");
        isLoading = false;
        swipeLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setShowLoader(false);
            adapter.notifyDataSetChanged();
        }
        // Forwards the current list, which may be empty, to the listener set through
        // setLocationStoreListener.
        locationStoreListener.setStores(stores);
    }

    /**
     * Compares each incoming store with the stores already held, using Store's equals through
     * contains. Stores repeated within the same batch are not compared with each other.
     */
    private List<Store> getNonDuplicateValues(List<Store> storesList) {
        List<Store> uniqueStoreList = new ArrayList<>();
        for (Store store : storesList) {
            if (!stores.contains(store)) {
                uniqueStoreList.add(store);
            }
        }
        return uniqueStoreList;
    }

    @Override
    public void onOrderLocationError(IncentivioException e) {
        // Assumes a request was made and paging is not null, then rolls the page back as in the
        // null-response case.
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setShowLoader(false);
            adapter.notifyDataSetChanged();
        }

        // An invalid or unauthorized token asks the hosting listener to load sign-in. Any other
        // error shows a generic dialog whose DISMISS signs the user out and whose RETRY refreshes.
        if (e != null && e.getErrorDescription() != null && (e.getErrorDescription()
                .equalsIgnoreCase("invalid_token")
                || e.getErrorDescription()
                .equalsIgnoreCase("unauthorized"))) {
            Log.d(TAG, "Error occurred while loading stores. " + e.getErrorMessage());
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Loads more when the visible children plus the first completely visible position
            // reach the item count. Example: 5 visible children with position 15 first in a
            // 20-item list gives 20 >= 20, so the next page is requested.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            if (!isLoading) {
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // Stops once the server's total page count no longer exceeds the current page.
                    // A null paging, before any response, always allows a load.
                    if (paging == null || paging.getTotalPages() > paging.getCurrentPage()) {
                        Log.d(TAG, "Loading");
                        loadOrderLocations();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    private StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener = new StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener() {

        @Override
        public void onItemClicked(StoresRecyclerViewAdaptor.StoreButtonType buttonType, Store store) {
            // The two flags are always opposites. A store that takes delivery or pickup orders has
            // ordering capability; one that takes neither gets only the menu button.
            boolean hasOrderCapability = false;
            boolean isMenuButtonAvaialble = false;

            if (store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()) {
                hasOrderCapability = true;
            }

            if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                isMenuButtonAvaialble = true;
            }

            switch (buttonType) {
                case BUTTON_MENU:
                    if (hasOrderCapability) {
                        openOrderingFlow(store);
                    } else {
                        openNonOrderingFlow(store);
                    }
                    break;
                case BUTTON_DETAIL:
                    // The detail screen receives the same store and flags, plus the catering and
                    // menu-browsing modes, so it can offer the same actions.
                    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("location.store",
                            store);
                    bundle.putBoolean("intent_extra_store_fragment_is_type_menu",
                            storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                    bundle.putBoolean("intent_extra_store_has_order_capability",
                            hasOrderCapability);
                    bundle.putBoolean("intent_extra_store_menu_button_available",
                            isMenuButtonAvaialble);
                    bundle.putBoolean("is_catering", isCatering);
                    bundle.putBoolean("is_menu_browsing", isMenuBrowsing);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    break;
                case BUTTON_CALL_PHONE:
                    // Both null and empty phone numbers lead to the no-number dialog instead of a
                    // call attempt.
                    if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {
                        openCallIntent(store.getPhoneNumber());
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                    }
                    break;
                case BUTTON_DIRECTION:
                    // Falls back to the application's default location when no current fix exists,
                    // so the directions URI always has a start point.
                    Location lastLocation = LocationUtil.getInstance()
                            .getCurrentLocation();
                    if (lastLocation == null) {
                        lastLocation = IncentivioAplication.getIncentivioAplicationInstance()
                                .getDefaultLocation();
                    }
                    Log.d(TAG,
                            "[StoresArrayAdaptor.StoresArrayAdaptorListener]"
                                    + "Location " + lastLocation);
                    // Builds a Google Maps directions URI with saddr as the start and daddr as the
                    // destination, each written as latitude,longitude.
                    String uriString = ("http://maps.google.com/maps?saddr="
                            + lastLocation.getLatitude()) + ","
                            + lastLocation.getLongitude() + "&daddr="
                            + (store.getLatitude()) + "," + store.getLongitude();

                    Intent intentDirection = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uriString));

                    getActivity().startActivity(intentDirection);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Method to open ordering flow.
     */
    private void openOrderingFlow(Store store) {
        try {
            Intent intent = new Intent();
            // The target activity is resolved through a brand-specific intent action, not a class,
            // so a missing handler throws ActivityNotFoundException, which is caught below.
            String openOrdersTabIntentAction = IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB);
            intent.setAction(openOrdersTabIntentAction);
            Bundle bundle = new Bundle();
            bundle.putParcelable("location.store",
                    store);
            bundle.putBoolean("intent_extra_store_fragment_is_type_menu",
                    storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
            bundle.putBoolean("intent_extra_store_has_order_capability", true);
            // Clears the OrderManager singleton's order and delivery address data, so nothing from
            // an earlier order carries over to the store being opened.
            OrderManager.getOrderManagerInstance().clearInstance();
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            intent.putExtras(bundle);
            // The brand's default order method becomes the starting order type for this store.
            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v(TAG,
                    "[ActivityNotFoundException:OrdersTabActivity]"
                            + e.getMessage());
            e.printStackTrace();

            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                            R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                            R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to open non ordering flow.
     */
    private void openNonOrderingFlow(Store store) {
        try {
            // True only for stores that accept neither delivery nor pickup, matching the flag
            // computed in onItemClicked.
            boolean isMenuButtonAvailable = false;
            if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                isMenuButtonAvailable = true;
            }

            Intent intent = new Intent();
            String groupListingIntentAction = IncentivioAplication
                    .getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST);
            intent.setAction(groupListingIntentAction);
            Bundle bundle = new Bundle();
            bundle.putParcelable("location.store", store);
            bundle.putBoolean("intent_extra_store_has_order_capability", false);
            bundle.putBoolean("intent_extra_store_menu_button_available",
                    isMenuButtonAvailable);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v(TAG,
                    "[ActivityNotFoundException:GroupListingActivity]"
                            + e.getMessage());
            e.printStackTrace();

            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                            R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:GroupListingActivity]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(
                    getActivity(),
                    getResources().getString(
                            R.string.unable_to_load_the_activity_error_text),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            LocalBinder localBinder = ((LocalBinder) binder);
            // The service is reached through the LocalBinder it returns. The fragment registers as
            // its listener before requesting, so the result reaches onOrderLocationSuccess or
            // onOrderLocationError.
            orderLocationService = (OrderLocationService) localBinder.getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationListener(StoreListFragment.this);
                loadOrderLocations();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nulling the field makes both load methods skip requests until the service
            // reconnects.
            orderLocationService = null;
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs are ignored here. Other dialogs sign the user out on DISMISS
            // and refresh on RETRY, unless a request is already pending.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (!isLoading) {
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

        @Override
        public void onServiceConnected(int serviceId) {
            // Other service ids are ignored. Once the stores service connects, its listener is set
            // and loadStores runs again.
            if (serviceId == Constants.STORES_SERVICE) {
                Log.v(TAG, "Starting stores service.");
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                if (storesService != null) {
                    storesService.setStoresServiceListener(storesListener);
                    loadStores();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
            if (serviceId == Constants.STORES_SERVICE) {
                storesService = null;
            }
        }
    };

    /**
     * Returns null while the fragment is not attached, and callers then use the application's
     * default location.
     */
    private Location getLastLocation() {
        Location lastLocation = null;
        if (isAdded()) {
            lastLocation = LocationUtil.getInstance().getCurrentLocation();
        }
        return lastLocation;
    }

    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;

    private String phoneNumber = null;

    /**
     * The number is kept in a field so onRequestPermissionsResult can call this method again after
     * the CALL_PHONE permission is granted.
     */
    private void openCallIntent(final String phoneNumber) {
        if (CommonUtils.isTelephonyEnabled(getActivity())) {
            this.phoneNumber = phoneNumber;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            // From API 23 on, CALL_PHONE is a runtime permission, so it is requested first and the
            // call is placed only if it was already granted.
            if (Build.VERSION.SDK_INT >= 23) {
                if (getActivity().checkSelfPermission(
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    StoreListFragment.this.requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PERMISSIONS_REQ_CODE
                    );
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only results carrying CALL_PERMISSIONS_REQ_CODE are handled. On a grant, openCallIntent
        // runs again with the saved number and now finds the permission granted.
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(this.phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
