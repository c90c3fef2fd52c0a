package com.ce.android.base.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * LocationUtil is singleton class, maintain last saved location and is used to
 * realize current location.
 *
 */
public class LocationUtil {

    private static final int MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1000; // meters
    private static final int MINIMUM_TIME_BETWEEN_UPDATES = 1000 * 60; // ms
    private static LocationUtil locationUtilInstance;
    private static final String TAG = LocationUtil.class.getSimpleName();
    private Location lastSavedLocation = null;
    // Declaring a Location Manager
    private LocationManager locationManager = null;
    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    private boolean isLocationUpdateStarted = false;

    private Context context = null;

    /**
     * Broadcast Action String.
     */
    public static final String BROADCAST_ACTION_LOCATION_UTIL = "com.ce.android.base.app.util.location_util_broadcast";

    private LocationUtil() {
        context = IncentivioAplication.getContext();
    }

    /**
     * Returns instance of LocationUtil singleton Object.
     *
     * @return Object of LocationUtil singleton
     */
    public static LocationUtil getInstance() {
        // Lazily created on first call with no synchronization, so two threads racing here could
        // each build an instance; callers are expected to use it from one thread.
        if (locationUtilInstance == null) {
            locationUtilInstance = new LocationUtil();
        }
        // The application context can be null when the instance is first built, so it is looked up
        // again on every call until it is available.
        if (locationUtilInstance.context == null){
            locationUtilInstance.context = IncentivioAplication.getContext();
        }
        return locationUtilInstance;
    }

    /**
     * Dropping the instance does not unregister the listener; any updates still registered keep
     * the old instance alive and keep feeding its lastSavedLocation.
     */
    public static void resetInstance(){
        locationUtilInstance = null;
    }

    // Location Listener
    private LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            Log.v(LocationUtil.class.getSimpleName(),
                    "Location Changed: Long:[" + location.getLongitude() + "] Lat:[" +
                            location.getLatitude() + "]");
            // Only the listener writes lastSavedLocation, so it stays null until updates have been
            // started and a fix has arrived.
            lastSavedLocation = location;
        }

        public void onStatusChanged(String provider, int status, Bundle Bundle) {
            Log.v(LocationUtil.class.getSimpleName(),
                    "Status Changed: Provider:[" + provider + "] Status:[" + status + "]");
        }

        public void onProviderEnabled(String provider) {
            Log.v(LocationUtil.class.getSimpleName(), "Provider Enabled: Provider:["
                    + provider + "]");
        }

        public void onProviderDisabled(String provider) {
            Log.v(LocationUtil.class.getSimpleName(), "Provider Disabled: Provider:["
                    + provider + "]");
        }
    };

    /**
     * Check for gps/network is enable
     * @return Boolean indicating whether all location providers like GPS and Network are enabled
     */
    public boolean isLocationServicesEnabled() {
        Log.d(TAG, "Trigger isLocationServicesEnabled method. context : "+context);
        if(null != context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        // Returns true only when both GPS and network are on. If context is null, the flags from
        // the previous check are returned unchanged.
        return isGPSEnabled  && isNetworkEnabled;
    }

    /**
     * Returns the more recent of the last known GPS and network locations from
     * {@link android.location.LocationManager}. Falls back to the last location saved from
     * updates, and then to the default location.
     *
     * @return Current location or last most accurate location
     */
    public Location getCurrentLocation() {
        Log.d(TAG, "Trigger getCurrentLocation method. context : "+context);
        Location net_loc = null, gps_loc = null;
        Location finalLoc = null;
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // Picks GPS only when its fix is strictly newer than the network fix. A missing
                // fix counts as time 0, so a GPS fix always wins over a missing network fix, and
                // equal times fall through to network.
                if (0 < (gps_loc != null ? gps_loc.getTime() : 0)
                        - (net_loc != null ? net_loc.getTime() : 0) && gps_loc != null) {
                    finalLoc = gps_loc;
                } else {
                    if (net_loc != null) {
                        finalLoc = net_loc;
                    }
                }

                // When neither provider has a fix, or permission is missing, or locationManager is
                // still null because no check has run yet, the lookup falls through to the saved
                // location.
                if (finalLoc != null) return finalLoc;
            }
        }

        if (lastSavedLocation != null) return lastSavedLocation;

        // Last fallback, so the method does not return null as long as the application supplies a
        // default location.
        return IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();

    }

    /**
     * Returns last known location (may not be current location)
     *
     * @return Last known location
     */
    public Location getLastKnownLocation() {
        Log.d(TAG, "Trigger getLastKnownLocation method. context : "+context);
        Location finalLoc = null;
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // GPS is preferred whatever its age; network is used only when GPS has no fix,
                // unlike getCurrentLocation, which compares timestamps.
                finalLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (finalLoc != null) return finalLoc;

                // getting network location
                finalLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (finalLoc != null) return finalLoc;
            }
        }

        if (lastSavedLocation != null) return lastSavedLocation;

        return IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();

    }

    /**
     * Initializes location services of an activity to get the current location,i.e permission to
     * access location and location services in settings should be enabled. If location services are
     * not enabled and if useAlert is set to true, then its shows an alertbox with an option to
     * enable it under "Settings".
     *
     * @param activity          Activity under which location services are initialized
     * @param useAlert          if true(and if location is not enabled) shows an alertbox with an option to
     *                          enable it under "Settings"
     * @param ignoreDontAskPref Whether to ignore the "dont_show_location_enable_popup" shared
     *                          preference
     */
    public void initializeLocationServices(Activity activity, boolean useAlert, boolean ignoreDontAskPref) {
        // Unlike the other methods, context is not null-checked here, so this needs a loaded
        // application context.
        if (null == locationManager)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The alert is offered when either provider is off; updates start only when both are on.
        if (!isGPSEnabled || !isNetworkEnabled) {
            // not all providers are enabled, show alert
            if (useAlert) {
                AlertUser(activity, ignoreDontAskPref);
            }
        } else {
            startLocationUpdates();
        }
    }


    /**
     * Starts location update using {@link android.location.LocationManager}.
     * To start location updates API, either call this API or
     * {@link LocationUtil#initializeLocationServices(Activity, boolean, boolean)}.
     * <p>
     * Location update is done only when this API is explicitly called
     * or if location is enabled in settings and
     * {@link LocationUtil#initializeLocationServices(Activity, boolean, boolean)} is called.
     */
    public void startLocationUpdates() {
        Log.d(TAG, "Trigger startLocationUpdates method. context : "+context);
        // The flag stops a second registration. If permission is missing, the flag stays false and
        // a later call can try again.
        if (!isLocationUpdateStarted && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both providers use the same listener, so fixes from either one overwrite
                // lastSavedLocation. Updates come at most once per minute and only after moving
                // 1000 m.
                isLocationServicesEnabled();
                if (isNetworkEnabled)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MINIMUM_TIME_BETWEEN_UPDATES,
                            MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                if (isGPSEnabled)
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MINIMUM_TIME_BETWEEN_UPDATES,
                            MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                isLocationUpdateStarted = isNetworkEnabled || isGPSEnabled;
            }
        }
    }

    /**
     * Stops location update using {@link android.location.LocationManager}.
     */
    public void stopLocationUpdates() {
        Log.d(TAG, "Trigger stopLocationUpdates method. context : "+context);
        if (locationManager != null && context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }
        // Cleared even when removal was skipped for lack of permission, which lets
        // startLocationUpdates register again.
        isLocationUpdateStarted = false;
    }

    /**
     * Shows an alertbox with an option to enable location under "Settings".
     * <p>
     * The alert is skipped when the "dont_show_location_enable_popup" preference is set,
     * unless ignoreDontAskPref is true. Declining the alert sets that preference.
     *
     * @param activity          Activity under which location services are initialized
     * @param ignoreDontAskPref Whether to ignore the "dont_show_location_enable_popup" shared
     *                          preference
     */
    private void AlertUser(final Activity activity, boolean ignoreDontAskPref) {
        // When ignoreDontAskPref is true, the dialog shows even if the user earlier chose not to
        // see it again.
        if (!CommonUtils.getBooleanPreference(activity, "dont_show_location_enable_popup") || ignoreDontAskPref) {
            TextView title = new TextView(activity);
            title.setText(R.string.location_util_alert_title_text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(25, 25, 25, 25);
            title.setTextColor(Color.rgb(52, 180, 227));
            title.setTextSize(22);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog
                    .setCustomTitle(title)
                    .setMessage(R.string.location_util_alert_message_text)
                    .setPositiveButton(R.string.location_util_alert_positive_button_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                    // The broadcast goes out on both buttons so that listeners can
                                    // continue whichever choice was made; the dialog cannot be
                                    // cancelled any other way.
                                    sendBroadcast(activity);
                                }
                            })
                    .setNegativeButton(R.string.location_util_alert_negative_button_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendBroadcast(activity);
                                    // Only declining stores the preference; choosing Settings
                                    // leaves later prompts enabled.
                                    CommonUtils.saveBooleanPreference(activity,
                                            "dont_show_location_enable_popup", true);
                                }
                            }).setCancelable(false);
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Sends Broadcast
     */
    private void sendBroadcast(Activity activity){
        Intent intent = new Intent().setAction(BROADCAST_ACTION_LOCATION_UTIL);
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // BROADCAST_ACTION_LOCATION_UTIL get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
