/*
 * Runs in the background, watches the beacon regions configured for the current brand, and sends a
 * check-in to the activity based content service when the device enters one of them. onCreate sets
 * up the shared BeaconManager and starts monitoring. didEnterRegion turns a region into a key and
 * skips keys already held in the application's beacon map. Otherwise it logs in with stored
 * credentials if needed, then sendActivityBasedRequest and checkIn send the request and record the
 * key. The shared listener posts notifications and restarts monitoring, and didExitRegion removes
 * the key so the beacon can be processed again.
 */
package com.ce.android.base.app.beacon;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

/**
 * Monitors regions through the RegionBootstrap callbacks below; binding is not supported, so the
 * service is only ever started and stopped.
 */
public class BeaconDetectorService extends Service implements BootstrapNotifier {

    private static final String TAG = BeaconDetectorService.class.getSimpleName();
    /**
     * Null while monitoring is stopped; startRegionBootstrap replaces it so that at most one
     * bootstrap is active at a time.
     */
    private RegionBootstrap regionBootstrap;
    private AuthenticationService authenticationService;
    /**
     * Set in onCreate; holds the beacon map that de-duplicates check-ins across region entries,
     * and is used to unbind in onDestroy.
     */
    private IncentivioAplication appContext;
    /**
     * Null until a connected service is obtained in sendActivityBasedRequest; checkIn does nothing
     * while it is null.
     */
    private ActivityBasedContentService activityBasedContentService = null;
    /**
     * One shared listener is reused for every check-in. A success shows the notifications and
     * restarts region monitoring, and an error restarts it too.
     */
    private ActivityBasedContentListener activityBasedContentListener = new ActivityBasedContentListener() {
        @Override
        public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
            Log.d(TAG, "[BeaconDetectorService::ActivityBasedContentListener] Success: " + activityBasedContentResponse);
            processActivityBasedResponse(activityBasedContentResponse);
            // Region monitoring was stopped when the request was sent; resume it
            startRegionBootstrap();
        }

        @Override
        public void onActivityBasedContentServiceError(IncentivioException e) {
            Log.d(TAG, "[BeaconDetectorService::ActivityBasedContentListener] Error Occurred: " + e.toString());
            // Region monitoring was stopped when the request was sent; resume it
            startRegionBootstrap();
        }
    };

    /**
     * Posts one notification per message and one per offer, each with its id under "MessageID" or
     * "OfferID" and a flag marking it as beacon data. For example, 2 messages and 1 offer give 3
     * notifications; a null response or empty lists give none.
     */
    private void processActivityBasedResponse(ActivityBasedContentResponse response) {
        if (response != null) {
            if (response.getMessageList() != null && response.getMessageList().getMessages() != null && response.getMessageList().getMessages().size() > 0) {
                for (DistributedMessageResponse messageResponse : response.getMessageList().getMessages()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MessageID", messageResponse.getMessageId());
                    bundle.putBoolean("is_beacon_notification_data", true);
                    CommonUtils.generateNotification(this, messageResponse.getTitle(), bundle);
                }
            }
            if (response.getOfferList() != null && response.getOfferList().getOffers() != null && response.getOfferList().getOffers().size() > 0) {
                for (DistributedOfferResponse offerResponse : response.getOfferList().getOffers()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OfferID", offerResponse.getOfferId());
                    bundle.putBoolean("is_beacon_notification_data", true);
                    CommonUtils.generateNotification(this, offerResponse.getTitle(), bundle);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "[BeaconDetectorService]Creating the service.");
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        // Static setting applied before the manager instance is fetched: a region counts as exited
        // after 30000 ms with no sightings, which is when didExitRegion fires and the beacon key
        // is cleared.
        BeaconManager.setRegionExitPeriod(30000);
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        // Scan timings in milliseconds: a 1000 ms scan with a 2000 ms pause in the foreground, and
        // a 1000 ms scan with a 3000 ms pause in the background.
        beaconManager.setForegroundBetweenScanPeriod(2000);
        beaconManager.setForegroundScanPeriod(1000);
        beaconManager.setBackgroundBetweenScanPeriod(3000);
        beaconManager.setBackgroundScanPeriod(1000);
        // iBeacon Parser
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // Eddystone UID Parser
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"));
        // Eddystone TLM Parser
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"));
        // Eddystone URL
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-20v"));
        // Regions are built only after the parsers are registered, so beacons in every configured
        // format can be matched.
        startRegionBootstrap();
        // Lets the library switch between the foreground and background scan timings above as the
        // app changes state.
        new BackgroundPowerSaver(this);
    }

    /**
     * Builds the new list before disabling the old bootstrap, so calling this repeatedly still
     * leaves exactly one active bootstrap. An empty list starts a bootstrap that watches no
     * regions.
     */
    private void startRegionBootstrap() {
        List<Region> regions = getRegionList();
        stopRegionBootstrap();
        regionBootstrap = new RegionBootstrap(this, regions);
    }

    private void stopRegionBootstrap() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
    }

    /**
     * Builds one Region per configured beacon. RadBeacon and iBeacon entries use three
     * identifiers, EddyStoneUID entries use two with the third left null, and EddyStoneURL entries
     * use the compressed URL bytes as a single identifier. Entries of any other type are left out.
     */
    private List<Region> getRegionList() {
        List<Region> regions = new ArrayList<>();
        // With no application instance or no brand, the list is empty and nothing is monitored.
        if (IncentivioAplication.getIncentivioAplicationInstance() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null) {
            for (Beacon beaconDetail : IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBeaconRegions()) {
                Region region = null;
                try {
                    if (beaconDetail.getBeaconType() == Beacon.BeaconType.RadBeacon || beaconDetail.getBeaconType() == Beacon.BeaconType.iBeacon) {
                        region = new Region(beaconDetail.getUniqueID(), Identifier.parse(beaconDetail.getBeaconID1()), Identifier.parse(beaconDetail.getBeaconID2()), Identifier.parse(beaconDetail.getBeaconID3()));
                    } else if (beaconDetail.getBeaconType() == Beacon.BeaconType.EddyStoneUID) {
                        region = new Region(beaconDetail.getUniqueID(), Identifier.parse(beaconDetail.getBeaconID1()), Identifier.parse(beaconDetail.getBeaconID2()), null);
                    } else if (beaconDetail.getBeaconType() == Beacon.BeaconType.EddyStoneURL) {
                        // A URL that cannot be compressed leaves region null, so only this entry
                        // is dropped.
                        try {
                            byte[] urlBytes = UrlBeaconUrlCompressor.compress(beaconDetail.getBeaconID1());
                            region = new Region(beaconDetail.getUniqueID(), Identifier.fromBytes(urlBytes, 0, urlBytes.length, false), null, null);
                        } catch (MalformedURLException m) {
                            m.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "[Exception:getRegionList()]Exception Occurred:" + e.getMessage());
                    e.printStackTrace();
                }
                if(region != null) {
                    regions.add(region);
                }
            }
        }
        return regions;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[BeaconDetectorService]Starting the service.");
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then sets
        // up monitoring again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[BeaconDetectorService]Destroying the service.");
        // Disables monitoring first so no region callbacks arrive during teardown.
        stopRegionBootstrap();
        // The same service id is used when binding the activity based content service in
        // sendActivityBasedRequest.
        appContext.unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        super.onDestroy();
    }

    /**
     * A key already in the map means the beacon was checked in and has not been exited yet, so
     * repeated entries cause no duplicate request. The key is added in checkIn and removed in
     * didExitRegion.
     */
    @Override
    public void didEnterRegion(Region region) {
        Log.d(TAG, "Did Enter the Region: " + region.toString());
        HashMap<String, String> beaconesList = appContext.getBeaconList();
        String beaconRegion = convertBeaconRegionToString(region);
        if (!beaconesList.containsKey(beaconRegion)) {
            processBeaconDetection(beaconRegion);
        } else {
            Log.d(TAG, "Did Enter the Region: BUT do not need to process ");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "Did Exit the Region: " + region.toString());
        String beaconRegion = convertBeaconRegionToString(region);
        // Uses the same key conversion as didEnterRegion so that the matching entry is removed.
        clearBeacon(beaconRegion);
    }

    /**
     * Removes the key and writes the map back; a key that is not present leaves the map unchanged.
     */
    private void clearBeacon(String beacon) {
        HashMap<String, String> beaconsList = appContext.getBeaconList();
        beaconsList.remove(beacon);
        appContext.setBeaconList(beaconsList);
    }


    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        // Only logged; check-ins are driven by enter and exit events.
        Log.d(TAG, "Did Determine State For the Region::State:: " + state + " ::Region:: " + region.toString());
    }


    /**
     * Walks the configured beacons in order and returns the configured UUID of the first match.
     * URL entries are matched by rebuilding the identifier and comparing it with id1. Regions with
     * an id3 must match all three ids as strings, and regions without one must match id1 and id2
     * with no id3 configured.
     */
    private String convertBeaconRegionToString(Region region) {
        for (Beacon beaconDetail : IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBeaconRegions()) {
            if (beaconDetail.getBeaconType() == Beacon.BeaconType.EddyStoneURL) {
                try {
                    byte[] urlBytes = UrlBeaconUrlCompressor.compress(beaconDetail.getBeaconID1());
                    Identifier identifier = Identifier.fromBytes(urlBytes, 0, urlBytes.length, false);
                    if (region.getId1().equals(identifier)) {
                        return beaconDetail.getBeaconUUID();
                    }
                } catch (MalformedURLException m) {
                    m.printStackTrace();
                }
            } else if (region.getId3() != null) {
                if (beaconDetail.getBeaconID1().equals(region.getId1().toString()) && beaconDetail.getBeaconID2().equals(region.getId2().toString()) && beaconDetail.getBeaconID3().equals(region.getId3().toString())) {
                    return beaconDetail.getBeaconUUID();
                }
            } else {
                if (beaconDetail.getBeaconID1().equals(region.getId1().toString()) && beaconDetail.getBeaconID2().equals(region.getId2().toString()) && beaconDetail.getBeaconID3() == null) {
                    return beaconDetail.getBeaconUUID();
                }
            }
        }
        // Fallback key when nothing matches, for example ids A and B with no id3 give "A:B", and
        // A, B, C give "A:B:C".
        if (region.getId3() == null) {
            return region.getId1().toString() + ":" + region.getId2().toString();
        }
        return region.getId1().toString() + ":" + region.getId2().toString() + ":" + region.getId3().toString();
    }


    /**
     * Handles three cases. With no token and remember me set, it logs in, stores the result and
     * then sends the request. With a token, it sends directly. With neither, it only logs. A
     * failed login leaves the key unrecorded, so a later entry into the region tries again.
     */
    private void processBeaconDetection(final String regionName) {
        if (SDKContext.getContextInstance().getAccessToken() == null && isUserCredentialsAvailable()) {
            requestLogin(new AuthenticationServiceListener() {
                @Override
                public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
                    Log.d(TAG, "[BeaconDetectorService::AuthenticationServiceListener] Success: " + authenticationResponse);
                    IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
                    sendActivityBasedRequest(regionName);
                }

                @Override
                public void onAuthenticationServiceError(IncentivioException e) {
                    Log.d(TAG, "[BeaconDetectorService::AuthenticationServiceListener] Error Occurred: " + e.toString());
                }
            });
        } else if (SDKContext.getContextInstance().getAccessToken() != null) {
            sendActivityBasedRequest(regionName);
        } else {
            Log.v(TAG, "No Authentication data to proceed.");
        }
    }

    /**
     * If the authentication service is already connected, it attaches the listener and signs in
     * right away. Otherwise it asks the holder to bind and signs in from the connection callback
     * once that service is reported connected.
     */
    private void requestLogin(final AuthenticationServiceListener authenticationServiceListener) {
        if (ServiceConnectionsHolder.getInstance().isAuthenticationServiceConnected()) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                signIn();
            }
        } else {
            ServiceConnectionsHolder.getInstance().bindService(appContext, Constants.AUTHENTICATION_SERVICE);
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
                @Override
                public void onServiceConnected(int serviceId) {
                    // Callbacks for other service ids are ignored here, so only the authentication
                    // connection triggers sign-in.
                    if (serviceId == Constants.AUTHENTICATION_SERVICE) {
                        authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
                        if (authenticationService != null) {
                            authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                            signIn();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int serviceId) {
                    if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                        Log.v(TAG, "Activity based content Service Disconnected.");
                    }
                    if (serviceId == Constants.AUTHENTICATION_SERVICE) {
                        Log.v(TAG, "Authentication Service Disconnected.");
                    }
                }

            });
            Log.d(TAG, "Service Unavailable. Binding authentication service.");
        }
    }

    /**
     * Reads the stored username and decrypts the stored password, and sends a request only when
     * both are non-empty. The result arrives in the listener attached in requestLogin. With no
     * network, a toast is shown and no request is made.
     */
    private void signIn() {
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                if (authenticationService != null) {
                    SharedPreferences userInfo = getSharedPreferences("myPreference", 0);
                    String username = userInfo.getString("username", "");
                    String password = CommonUtils.decryptPassword(userInfo.getString("password", ""));
                    if (!username.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
                        AuthenticationRequest request = new AuthenticationRequest(username, password);
                        authenticationService.requestAuthenticationToken(request);
                    }
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On the direct path monitoring stops only once the check-in is sent and resumes in the
     * listener's callbacks. The deferred bind path does not stop monitoring. If that bind connects without a
     * service, the beacon is cleared so a later entry can retry.
     */
    private void sendActivityBasedRequest(final String regionName) {
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(activityBasedContentListener);
                // checkIn records regionName only after the request is sent, so the test below is
                // false when no request went out and monitoring keeps running.
                checkIn(regionName);
                // stop region monitoring while the request is being sent to the server
                if (appContext.getBeaconList().containsKey(regionName)) {
                    stopRegionBootstrap();
                }
            }
        } else {
            // Deferred path: the check-in happens from the connection callback once this service
            // id is reported connected.
            ServiceConnectionsHolder.getInstance().bindService(appContext, Constants.ACTIVITY_BASED_CONTENT_SERVICE);
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
                @Override
                public void onServiceConnected(int serviceId) {
                    if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                        activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                        if (activityBasedContentService != null) {
                            activityBasedContentService.setActivityBasedContentListener(activityBasedContentListener);
                            checkIn(regionName);
                        } else {
                            clearBeacon(regionName);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int serviceId) {
                    if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                        Log.v(TAG, "Activity based content Service Disconnected.");
                    }
                    if (serviceId == Constants.AUTHENTICATION_SERVICE) {
                        Log.v(TAG, "Authentication Service Disconnected.");
                    }
                }
            });
            Log.d(TAG, "Service Unavailable. Binding activity based content service.");
        }
    }

    /**
     * Sends one event map, {"check-in": [beaconUUID]}, with the language code, the latitude and
     * longitude as strings and the current time. The UUID is recorded in the beacon map only after
     * the request is handed off, so a missing network or an exception leaves it unrecorded.
     */
    private void checkIn(String beaconUUID) {
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                if (activityBasedContentService != null) {
                    List<String> beaconList = new ArrayList<>();
                    beaconList.add(beaconUUID);
                    HashMap<String, ArrayList<String>> events = new HashMap<>();
                    // The cast holds because beaconList was created as an ArrayList just above.
                    events.put("check-in", (ArrayList<String>) beaconList);
                    Location location = LocationUtil.getInstance().getLastKnownLocation();
                    // With no last known location, the application's default location is used so
                    // the request always has coordinates.
                    if (location == null) {
                        location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }
                       ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()),
                               CommonUtils.getCurrentDateTime(),
                                events);
                        activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    // remember the beacon so it is not processed again until the region is exited
                    HashMap<String, String> beachesList = appContext.getBeaconList();
                    beachesList.put(beaconUUID, beaconUUID);
                    appContext.setBeaconList(beachesList);
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            // Offline entries only show a toast; nothing is recorded.
            Toast.makeText(this, getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Automatic login is attempted only when the "remember_me" flag was saved as true; it is false
     * when the flag was never stored.
     */
    public boolean isUserCredentialsAvailable() {
        SharedPreferences userInfo = getSharedPreferences("myPreference", 0);
        return userInfo.getBoolean("remember_me", false);
    }

}
