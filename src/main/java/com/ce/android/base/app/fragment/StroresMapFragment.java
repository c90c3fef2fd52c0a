/*
 * Shows the stores held by a listener both as map markers and as a list of tappable rows. The
 * stores are pulled from locationStoreListener and redrawn by showStores on each resume and again
 * once the map is ready. The MapView is created in code, and the fragment forwards its create,
 * resume, pause, destroy, low-memory and save-state calls to it. If creating the map fails,
 * mapView stays null, the map container is hidden and only the list remains. A tapped row opens
 * StoreDetailActivity with the mode and flags read from the arguments.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.Store;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * The map tab of the store screen: the stores that the list tab loaded (shared through
 * {@link StoresTabFragment.LocationStoreListener}) as markers on a Google map, and under it as a
 * list whose rows open the store's detail. Where Google Play services are missing, the map shows
 * their notice and the list still lists the stores.
 */
public class StroresMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = StroresMapFragment.class.getSimpleName();

    /**
     * Fixed zoom for a single store, since the bounds of one point have no extent to fit.
     */
    private static final float SINGLE_STORE_ZOOM = 14f;

    /**
     * Not kept across recreation; until it is set again, getStores returns null and the empty text
     * shows.
     */
    private StoresTabFragment.LocationStoreListener locationStoreListener;
    /**
     * Read from the arguments; only the MENU mode changes an extra sent to the detail screen.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;
    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;

    private MapView mapView;
    private GoogleMap googleMap;
    private LinearLayout storeListLayout;
    private TextView emptyTextView;

    /**
     * Sets the listener that holds the stores to show.
     */
    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Arguments are optional; without them the mode is null and both flags stay false.
            storesFragmentMode = (StoresTabFragment.StoresFragmentMode) args.getSerializable(StoresTabFragment.STORE_FRAGMENT_MODE_TYPE);
            isCatering = args.getBoolean("is_catering", false);
            isMenuBrowsing = args.getBoolean("is_menu_browsing", false);
        }
        View rootView = inflater.inflate(R.layout.stores_map_layout, container, false);
        storeListLayout = (LinearLayout) rootView.findViewById(R.id.stores_map_list_layout);
        emptyTextView = (TextView) rootView.findViewById(R.id.stores_map_empty_text_view);
        CommonUtils.setTextViewStyle(getActivity(), emptyTextView, TextViewUtils.TextViewTypes.LABELS);

        FrameLayout mapContainer = (FrameLayout) rootView.findViewById(R.id.stores_map_container);
        try {
            // Built in code inside the try, so a missing or broken maps library is caught here
            // rather than during inflation.
            mapView = new MapView(getActivity());
            mapContainer.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The saved state goes to the map view, matching what onSaveInstanceState stores for
            // it.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (RuntimeException | LinkageError e) {
            // Without a working maps library only the list shows the stores.
            Log.w(TAG, "The map cannot be shown: " + e);
            mapView = null;
            mapContainer.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Refreshing on resume picks up stores the listener gained meanwhile; markers wait for
        // onMapReady if the map is not ready yet.
        showStores();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed with the fragment's view, and the map reference is dropped
        // because the next view gets a new map.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        googleMap = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Called by the maps library once the map can be drawn on.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        showStores();
    }

    private List<Store> getStores() {
        return locationStoreListener != null ? locationStoreListener.getStores() : null;
    }

    /**
     * Puts the shared stores on the map and into the list.
     */
    private void showStores() {
        // Before onCreateView there is no list to fill.
        if (storeListLayout == null) {
            return;
        }
        List<Store> stores = getStores();
        // Rows are rebuilt from scratch on each call, so repeated calls never duplicate them.
        storeListLayout.removeAllViews();
        boolean hasStores = stores != null && !stores.isEmpty();
        emptyTextView.setVisibility(hasStores ? View.GONE : View.VISIBLE);
        if (!hasStores) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // store is final so that each row's click listener keeps its own store.
        for (final Store store : stores) {
            View row = inflater.inflate(R.layout.stores_map_list_row, storeListLayout, false);
            TextView titleTextView = (TextView) row.findViewById(R.id.stores_map_row_title);
            CommonUtils.setTextViewStyle(getActivity(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
            titleTextView.setText(getStoreTitle(store));
            TextView addressTextView = (TextView) row.findViewById(R.id.stores_map_row_address);
            CommonUtils.setTextViewStyle(getActivity(), addressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            addressTextView.setText(store.getAddress() != null ? store.getAddress().getStreetAddress1() : "");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreDetail(store);
                }
            });
            storeListLayout.addView(row);
        }
        // The list is filled even before the map is ready; the markers come on the later call from
        // onMapReady.
        if (googleMap != null) {
            // Clears the markers from the previous call before adding the current ones.
            googleMap.clear();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (Store store : stores) {
                LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(position).title(getStoreTitle(store))
                        .snippet(store.getAddress() != null ? store.getAddress().getStreetAddress1() : null));
                bounds.include(position);
            }
            // A single store is centred at the fixed zoom; two or more stores are fitted inside
            // their bounds with 40 dp of padding at each edge.
            if (stores.size() == 1) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude()), SINGLE_STORE_ZOOM));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), CommonUtils.dpToPx(40, getActivity())));
            }
        }
    }

    private static String getStoreTitle(Store store) {
        // The title of the first display-info entry wins when there is one; otherwise the store's
        // own title is used.
        return store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty() ? store.getDisplayInfo().get(0).getTitle() : store.getTitle();
    }

    /**
     * Opens the store's detail, with the same extras as the list tab.
     */
    private void openStoreDetail(Store store) {
        // A store taking neither delivery nor pickup orders gets the menu button instead; for
        // example, both false gives order capability false and menu button true.
        boolean hasOrderCapability = store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted();
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("location.store", store);
        // True only in MENU mode; a null mode gives false.
        bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
        bundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
        bundle.putBoolean("intent_extra_store_menu_button_available", !hasOrderCapability);
        bundle.putBoolean("is_catering", isCatering);
        bundle.putBoolean("is_menu_browsing", isMenuBrowsing);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
