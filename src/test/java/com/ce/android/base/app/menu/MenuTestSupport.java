package com.ce.android.base.app.menu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the store and menu tests share: another brand of the app (store page size,
 * configured store, cached catalogs), the user's position, opening a drawer section,
 * and reading and tapping the rows of a shown list.
 */
abstract class MenuTestSupport extends AppTestSupport {

    /**
     * The shipped brand with its own store page size, configured store and catalog
     * cache setting.
     */
    protected static class Brand extends BaseOrderBrandProperties {
        /**
         * Five stores a page unless a test sets another count.
         */
        int storesPerPage = 5;
        /**
         * Null means no configured store; isConfigurableStoreAvailable is derived from it.
         */
        String configuredStoreId;
        boolean cachedCatalogs;

        Brand() {
            super(RuntimeEnvironment.getApplication());
            // The constructor makes this the app's brand, so it must run before launch. Fields set
            // afterwards still take effect, because the overrides read them on each call.
            IncentivioAplication.getIncentivioAplicationInstance().setBrand(this);
        }

        @Override
        public int getLocationStoreCountPerPage() {
            return storesPerPage;
        }

        @Override
        public String getConfigurableStoreId() {
            return configuredStoreId;
        }

        @Override
        public boolean isConfigurableStoreAvailable() {
            return configuredStoreId != null;
        }

        @Override
        public boolean isApplicationUseCachedCatalogServices() {
            return cachedCatalogs;
        }
    }

    /**
     * The device knows where the user is: location allowed, GPS and network on, a fix here.
     */
    protected static void userAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so a check for either one passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both providers are enabled with the same fix, so whichever one the app asks for returns
        // it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /**
     * Opens the menu of the store that takes no orders, as a user would: its detail from the
     * store list, then its menu button.
     */
    protected void openKioskMenu(Brand brand) {
        launchSignedIn();
        openSection("Locations");
        // The store's detail opens from the image in the Arena Kiosk row.
        tapInRow("storesList", "store_title", "Arena Kiosk", "store_image");
        app.tap("store_detail_menu_button");
    }

    /**
     * Touches a view, for the views that act on touch rather than on click.
     */
    protected void touch(String idName) {
        View view = app.find(idName);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1) with the same time, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work the touch queued before the caller asserts.
        app.settle();
    }

    /**
     * Clicks a view and returns the intent it started, before the driver follows it.
     */
    protected Intent startedBy(String idName) {
        app.find(idName).performClick();
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The texts of the views with this id in the laid out rows of the shown list, in row order.
     */
    protected List<String> texts(String listIdName, String rowIdName) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(listIdName)) {
            View view = row.findViewById(id(rowIdName));
            // Only visible TextViews count, so the list can be shorter than the number of rows.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Picks a row of the shown list by its text, the list laid out so that all its rows show.
     */
    protected void pickRow(String listIdName, String text) {
        // Called only to lay the list out, so that app.pick can find rows beyond the first screen.
        rows(listIdName);
        app.pick(text);
    }

    /**
     * Taps the view with this id in the row of the shown list whose title view shows the title.
     */
    protected void tapInRow(String listIdName, String titleIdName, String title, String idName) {
        for (View row : rows(listIdName)) {
            View titleView = row.findViewById(id(titleIdName));
            if (titleView instanceof TextView && title.equals(((TextView) titleView).getText().toString())) {
                row.findViewById(id(idName)).performClick();
                app.settle();
                return;
            }
        }
        // The message carries the screen dump, to show which rows were there.
        throw new AssertionError("no row " + title + " on screen:\n" + app.screen());
    }

    /**
     * The rows of the shown list, laid out on a tall screen; a list that loads more rows as its
     * end shows gets to load them first.
     */
    private List<View> rows(String listIdName) {
        // Laid out once so a list that loads more can start loading. After settling, the list is
        // found again and laid out again so the new rows exist as children.
        layOut((ViewGroup) app.find(listIdName));
        app.settle();
        ViewGroup list = (ViewGroup) app.find(listIdName);
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static void layOut(ViewGroup list) {
        // 480 by 4000 pixels, exactly. Rows below 4000 pixels are not laid out and are not
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static int id(String idName) {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name. findViewById then finds no view, so texts
        // skips it and tapInRow fails at the click.
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
