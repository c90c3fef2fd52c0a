/*
 * Holds app-wide state as a process singleton and ties together SDK setup, service binding and the
 * sign-in session. onCreate copies the brand's URL, client credentials and language into
 * SDKContext, sets up the image loader, binds the SDK services and registers the user-details and
 * locale receivers. A successful sign-in goes through processAuthenticationSuccess, which stores
 * the session, may start a user-details load and schedules an alarm at 90% of the token lifetime.
 * When the alarm fires, the app binds AuthenticationService and sends a refresh request. Success
 * comes back into processAuthenticationSuccess and schedules the next alarm, while an error clears
 * the session, alarm and cache. The remaining getters and setters keep screen-to-screen state such
 * as the selected catalog, delivery location and time, stores and beacons.
 */
package com.ce.android.base.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrand;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.CustomImageDecoder;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.cache.URLConnectionImageDownloader;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.user.GetUserDetailsIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class IncentivioAplication extends MultiDexApplication implements IBrand {

    /**
     * Set in onCreate after the image loader is initialised and null before that;
     * startRefreshAlarm and unbindService(int) read it.
     */
    private static Context context = null;
    /**
     * Assigned only near the end of onCreate, so getIncentivioAplicationInstance returns null to
     * anything that runs before that point.
     */
    private static IncentivioAplication instance;

    public static Context getContext() {
        return context;
    }

    private boolean loadMessageFragmentAfterSignIn = false;

    //The brand properties. Will change if user changes the brand.
	private IBrandProperties brandProperties = null;

    private SimpleCacheManager simpleCacheManager = null;
    private final static int CACHE_TIME_TO_LIVE = 21600; //6 Hours(3600 * 6 Seconds)
    private final static int CACHE_MAX_LENGTH = 10; //maintain maximum size of 10 in memory
    private List<DistributedMessageResponse> messageList = null;

    private List<DistributedOfferResponse> offerList = null;
    //this is used for refresh authentication
    private AlarmManager alarmManager = null;
    /**
     * The same action string is used for the alarm's PendingIntent and for the receiver's filter,
     * so the two must match for the alarm to reach the refresh receiver.
     */
    private static final String BROADCAST_ACTION_REFRESH_AUTH_EXPIRED = "com.ce.android.base.app.refresh_token_broadcast";
    /**
     * Created once and reused, so each new alarm set with it replaces the one still pending
     * instead of adding a second one.
     */
    private PendingIntent alarmPendingIntent = null;

    /**
     * Null means no signed-in session; the user-details receiver checks it, and so does the GCM
     * registration code.
     */
    private AuthenticationResponse authenticationResponse = null;
    private AuthenticationService authenticationService = null;

    private boolean isComingFromStoreDetail = false;

    //storing selected catalog ID
    private String selectedCatalogId;

    private AppConfigResponse appConfigResponse;

    private List<Store> stores = new ArrayList<>();
    private HashMap<String, String> beaconList = new HashMap<>();
    private BroadcastReceiver mLangReceiver = null;

    //to store delivery location selected from home screen
    private LatLng deliveryLatLng;
    //to store delivery date selected from home screen
    private String requestedDate;
    //to store delivery time selected from home screen
    private String requestedTime;

    //all catalogs including inactive
    private CatalogResponse[] allCatalogs = null;
    
    /**
     * Used only by the refresh receiver; once bound, it sends a refresh request built from the
     * refresh token of the current session.
     */
    private ServiceConnection authenticationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to the SDK's LocalBinder to reach the service object directly,
            // which works only for a service in this process.
            authenticationService = ((LocalBinder<AuthenticationService>) service).getService();

            if (authenticationService != null) {
                // The listener is attached before the request so the result of the refresh is
                // delivered to it.
                authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
                //prepare refresh authentication request
                RefreshAuthenticationRequest request;
                try {
                    request = new RefreshAuthenticationRequest(
                            getIncentivioAplicationInstance().getAuthenticationSession().getRefreshToken());
                    //user this request to call refresh login
                    authenticationService.refreshAuthenticationToken(request);
                } catch (IncentivioException e) {
                    // If the request cannot be built, the error is printed and no refresh is sent.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropped on disconnect so a stale service is not used on the next bind.
            authenticationService = null;
        }
    };

    /**
     * Registered by startRefreshAlarm and fired by the alarm; BIND_AUTO_CREATE creates
     * AuthenticationService if it is not running, and the refresh continues in onServiceConnected.
     */
    private BroadcastReceiver refreshAuthBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(IncentivioAplication.class.getSimpleName(), "Received Action::" + intent.getAction());
            //start the refresh  authentication request
            Intent refreshAuthServiceIntent = new Intent(context, AuthenticationService.class);
            bindService(refreshAuthServiceIntent,
                    authenticationServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * Both outcomes unbind the connection, and any exception from unbinding, such as when it is no
     * longer bound, is only printed.
     */
    private AuthenticationServiceListener authenticationServiceListener = new AuthenticationServiceListener() {

        @Override
        public void onAuthenticationServiceSuccess(AuthenticationResponse resp) {
            // Re-entering the sign-in success path stores the new tokens and schedules the next
            // refresh alarm.
            getIncentivioAplicationInstance().processAuthenticationSuccess(resp);
            try {
                unbindService(authenticationServiceConnection);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthenticationServiceError(IncentivioException exeption) {
            Log.v(IncentivioAplication.class.getSimpleName(), "Exception Occurred:: " + exeption.getErrorMessage());
            //clear auth session at this point        	
            getIncentivioAplicationInstance().clearAuthenticationSession();
            try {
                unbindService(authenticationServiceConnection);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    /**
     * Keeps the signed-in user's details from each load (the one a new session starts, and those
     * the screens start) in the cache, where the gift card and store screens read them.
     */
    private BroadcastReceiver userDetailsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Details arriving while no session exists, for example after sign-out, are not
            // cached.
            if (intent.hasExtra("user_management_response") && getAuthenticationSession() != null) {
                // This cache key is what processAuthenticationSuccess checks to decide whether
                // details must be loaded again.
                getSimpleCacheManager().put(Constants.KEY_USER_DETAILS_CACHE, intent.getParcelableExtra("user_management_response"));
            }
        }
    };

    public HashMap<String, String> getBeaconList() {
        return beaconList;
    }

    public void setBeaconList(HashMap<String, String> beaconList) {
        this.beaconList = beaconList;
    }


    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }


    public boolean isLoadMessageFragmentAfterSignIn() {
        return loadMessageFragmentAfterSignIn;
    }

    public void setLoadMessageFragmentAfterSignIn(boolean loadMessageFragmentAfterSignIn) {
        this.loadMessageFragmentAfterSignIn = loadMessageFragmentAfterSignIn;
        Log.d(IncentivioAplication.class.getSimpleName(), "[setLoadMessageFragmentAfterSignIn] Value changes to:" + this.loadMessageFragmentAfterSignIn);
    }


    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static IncentivioAplication getIncentivioAplicationInstance() {
        return instance;
    }


    /**
     * @return the default location.
     */
    public Location getDefaultLocation() {
        // With no brand default, the result is a location at latitude 0 and longitude 0 with an
        // empty provider name.
        if(brandProperties.getDefaultLocation() == null) {
            Location location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
            return location;
        }

        return brandProperties.getDefaultLocation();
    }

    public AuthenticationResponse getAuthenticationSession() {
        return authenticationResponse;
    }

    public void setAuthenticationSession(AuthenticationResponse response) {
        authenticationResponse = response;
    }

    /**
     * Reads brandProperties directly rather than through getBrand, so it expects a brand to have
     * been set before it runs.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        MultiDex.install(this);

        SDKContext contextInstance = SDKContext.getContextInstance();
        contextInstance.setBaseUrl(brandProperties.getBaseURL());
        contextInstance.setClientId(brandProperties.getClientID());
        contextInstance.setClientSecret(brandProperties.getClientSecret());

        contextInstance.setMultiLanguageSupport(brandProperties.isMultiLanguagesSupport());
        // getLanguageCode picks the brand language matching the device locale, falling back to the
        // first one.
        contextInstance.setLanguageCode(getLanguageCode());


        // Images are cached on disk only and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4; default_image is shown when loading fails.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.default_image)
                .build();

        // Four loader threads, a 2 * 1024 * 1024 = 2,097,152-byte LRU memory cache, and
        // disk-cached copies capped at 480 by 320.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(4)
                .diskCacheExtraOptions(480, 320, null)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new URLConnectionImageDownloader(this))
                .imageDecoder(new CustomImageDecoder(false))
                .build();

        // Must run before any ImageLoader display call, or the loader is not yet configured.
        ImageLoader.getInstance().init(config);

        context = getApplicationContext();

        this.initializeServiceConnections();
        // Registered with LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach the user-details receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailsReceiver,
                new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_acc_details"));

        instance = this;

        // allow file:// URIs to be shared on Android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looked up by reflection because the method is not public API; if the lookup or
                // the call fails, the error is printed and startup goes on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // restart the app when the device locale changes
        setupLangReceiver();
    }

    @Override
    public void onTerminate() {
        // Unbinds the SDK services before the location helper is reset.
        releaseServices();

        LocationUtil.resetInstance();

        super.onTerminate();
    }

    public SimpleCacheManager getSimpleCacheManager() {

        // Created lazily and kept afterwards; cleanupCache empties it but does not replace the
        // instance.
        if (simpleCacheManager == null) {

            simpleCacheManager = new SimpleCacheManager(CACHE_TIME_TO_LIVE, CACHE_MAX_LENGTH);
        }

        return simpleCacheManager;
    }

    public List<DistributedMessageResponse> getMessageList() {

        // A null list, including one passed to setMessageList, is replaced here by a new empty
        // list, so this getter never returns null.
        if (messageList == null)
            messageList = new ArrayList<DistributedMessageResponse>();

        return messageList;
    }

    public void setMessageList(List<DistributedMessageResponse> messageList) {

        if(this.messageList == null)
            this.messageList = new ArrayList<DistributedMessageResponse>();

        this.messageList = messageList;
    }

    public List<DistributedOfferResponse> getOfferList() {
        // Same lazy rule as getMessageList: a null offer list becomes a new empty list on the next
        // read.
        if (offerList == null)
            offerList = new ArrayList<DistributedOfferResponse>();

        return offerList;
    }

    public void setOfferList(List<DistributedOfferResponse> offerList) {

        if(this.offerList == null)
            this.offerList = new ArrayList<DistributedOfferResponse>();

        this.offerList = offerList;
    }

	/*Context methods*/

    // service ids are the ones held by ServiceConnectionsHolder
    public void initializeServiceConnections() {
        // Each bind takes its connection from ServiceConnectionsHolder under the SDK id, and
        // releaseServices must unbind with the same ids.
        Intent pointServiceintent = new Intent(this, PointService.class);
        performBind(pointServiceintent, com.ce.sdk.configs.Constants.POINT_SERVICE);

        Intent retrieveGIFImageServiceIntent = new Intent(this, RetrieveGIFImageService.class);
        performBind(retrieveGIFImageServiceIntent, com.ce.sdk.configs.Constants.GIF_IMAGE_SERVICE);

        Intent gcmDeviceRegisterServiceIntent = new Intent(this, GCMDeviceRegisterService.class);
        performBind(gcmDeviceRegisterServiceIntent, com.ce.sdk.configs.Constants.GCM_DEVICE_REGISTER_SERVICE);

        Intent gcmDeviceUnregisterServiceIntent = new Intent(this, GCMDeviceUnregisterService.class);
        performBind(gcmDeviceUnregisterServiceIntent, com.ce.sdk.configs.Constants.GCM_DEVICE_UNREGISTER_SERVICE);

        Intent beaconServiceIntent = new Intent(this, BeaconDetectorService.class);
        performBind(beaconServiceIntent, com.ce.sdk.configs.Constants.BEACON_DETECTOR_SERVICE);

    }

    public void performBind(Intent intent, int id) {
        // BIND_AUTO_CREATE starts the service if it is not already running.
        this.bindService(intent, ServiceConnectionsHolder.getInstance().getServiceConnection(id), Context.BIND_AUTO_CREATE);
    }

    protected void setupLangReceiver()
    {
        // The null check means the locale receiver is registered at most once per process.
        if(mLangReceiver == null) {

            mLangReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // locale changed
                    SDKContext.getContextInstance().setLanguageCode(getLanguageCode());

                    doRestart();

                }
            };

            IntentFilter iff = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            registerReceiver(mLangReceiver, iff);
        }
    }

    public void doRestart() {
        PackageManager pm = getBaseContext().getPackageManager();

        Intent i = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
        // With CLEAR_TOP, an existing launch activity in the task is brought up and the activities
        // above it are finished.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * The first four services are unbound through their held connections, and the last three
     * through ServiceConnectionsHolder.unbindService(int).
     */
    public void releaseServices() {

        performUnbind(com.ce.sdk.configs.Constants.POINT_SERVICE);

        performUnbind(com.ce.sdk.configs.Constants.GIF_IMAGE_SERVICE);

        performUnbind(com.ce.sdk.configs.Constants.GCM_DEVICE_REGISTER_SERVICE);

        performUnbind(com.ce.sdk.configs.Constants.GCM_DEVICE_UNREGISTER_SERVICE);

        unbindService(com.ce.sdk.configs.Constants.DISTRIBUTED_OFFER_SERVICE);

        unbindService(com.ce.sdk.configs.Constants.ACTIVITY_BASED_CONTENT_SERVICE);

        unbindService(com.ce.sdk.configs.Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);

    }

    public void performUnbind(int id) {
        this.unbindService(ServiceConnectionsHolder.getInstance().getServiceConnection(id));
    }

    public void bindService(int serviceId) {

        ServiceConnectionsHolder.getInstance().bindService(this, serviceId);
    }

    public void unbindService(int serviceId) {
        // Passes the static application context rather than this instance to the holder.
        ServiceConnectionsHolder.getInstance().unbindService(getContext(), serviceId);
    }

    /********************************/

    public void processAuthenticationSuccess(AuthenticationResponse authResponse) {

        // The SDK gets the new access token and account id before the session is stored, so later
        // SDK calls use the refreshed credentials.
        SDKContext.getContextInstance().setAccessToken(authResponse.getAccessToken());

        SDKContext.getContextInstance().setAccountID(authResponse.getAccountId());

        // Save the user all response locally. With all the tokens in it!
        setAuthenticationSession(authResponse);

        // A new session loads the user's details; a refresh loads them again once the cache has
        // let them go.
        if (!getSimpleCacheManager().contains(Constants.KEY_USER_DETAILS_CACHE)) {
            // The service's result arrives in userDetailsReceiver, which stores it under the key
            // checked here.
            startService(new Intent(this, GetUserDetailsIntentService.class));
        }

        startRefreshAlarm(authResponse.getExpiresIn());
    }

    public void clearAuthenticationSession() {

        // The session is cleared first, so a user-details response that arrives late is no longer
        // cached by the receiver.
        setAuthenticationSession(null);

        SDKContext.getContextInstance().clearAuthenticationSession();

        //clear refresh auth refresh receiver and alarm
        stopRefreshAlarm();

        //clear simple cache
        getSimpleCacheManager().cleanupCache();
    }

    /**
     * Scheduled again on every successful sign-in or refresh; each call replaces the pending
     * alarm.
     */
    private void startRefreshAlarm(int expiresIn) {

        // Fires at 90% of the token lifetime, with the fraction cut off: for expiresIn 3600 that
        // gives 3240 seconds (3,240,000 ms), and for expiresIn 1 it gives 0.
        int expireInSeconds = (int) (expiresIn * 0.9);

        if (alarmManager == null) {
            // Uses the static context, so this runs only after onCreate has set it.
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if (alarmPendingIntent == null) {
            Intent intent = new Intent().setAction(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED);
            // Request code 0 and no flags; the intent is built once and kept in the field.
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        // ELAPSED_REALTIME_WAKEUP counts from boot, including deep sleep, and wakes the device
        // when the alarm fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + expireInSeconds * 1000,
                alarmPendingIntent);

        // Registered as a normal receiver, not a local one, because the alarm sends its broadcast
        // through the system.
        registerReceiver(refreshAuthBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED));
    }

    private void stopRefreshAlarm() {

        // Both are null until startRefreshAlarm has run once, and in that case there is nothing to
        // cancel.
        if (alarmManager != null && alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }

        try {
            // Unregistering a receiver that is not registered throws, for example when signing out
            // before any session started, so the exception is only logged.
            unregisterReceiver(refreshAuthBroadcastReceiver);
        } catch (Exception ex) {
            Log.v(IncentivioAplication.class.getSimpleName(), "Exception::unregisterReceiver::refreshAuthBroadcastReceiver" + ex.getMessage());
        }
    }


    public String getClientID() {
        return brandProperties.getClientID();
    }

    public String getClientSecret() {
        return brandProperties.getClientSecret();
    }

    public String getBaseURL() {
        return brandProperties.getBaseURL();
    }

    public String getGcmSenderID(){
        return brandProperties.getGcmSenderID();
    }

    public boolean isEnableHomeScreenAnimation() {
        return brandProperties.isHomeScreenAnimationEnabled();
    }

    /**
     * For {"en","fr"}, a device in "fr" gets "fr", and a device in "de" gets the first entry,
     * "en". An empty array throws ArrayIndexOutOfBoundsException at index 0.
     */
    public String getLanguageCode() {
        String[] languageCode = brandProperties.getLanguageCode();

        //for multi-languages
        if(languageCode.length > 1){

            String newLanguageCode = "";

            String currentLocale = Locale.getDefault().getLanguage();

            boolean found = false;

            // The first case-insensitive match wins, and the brand's own spelling is returned
            // rather than the locale's.
            for(int i=0;i<languageCode.length;i++){

                if(currentLocale.equalsIgnoreCase(languageCode[i])){

                    found = true;

                    newLanguageCode = languageCode[i];

                    break;
                }
            }

            if(!found)
                newLanguageCode = languageCode[0];

            return newLanguageCode;
        }
        else{
            return languageCode[0];
        }
    }

    public String getDefaultLanguageCode() {
        // Always the first brand language, with no matching against the device locale.
        return brandProperties.getLanguageCode()[0];
    }


    /*
     * Blur the Background of every last view of each section
     * @return true if Blur is enabled, else false
     */
    public boolean isBlurDetailViewBackground() {
        return brandProperties.isEnableDetailViewBlurBackground();
    }

    /*
     * @return true if share is allowed on social media.
     */
    public boolean isAllowShareOfferOnSocialMedia() {
        return brandProperties.isAllowShareOfferOnSocialMedia();
    }

    public List<DrawerMenuItem> getDrawerMenuItems() {
        return brandProperties.getDrawerMenuItems();
    }

    public CustomActionBarResource getCustomActionBarResource() {
        return brandProperties.getCustomActionBarResource();
    }

    @Override
    public IBrandProperties getBrand() {
        //if not properties set then use default properties.
        if(brandProperties == null) {
            // An anonymous BrandProperties subclass carries the base defaults; it is created once
            // and kept until setBrand replaces it.
            brandProperties = new BrandProperties() {
            };
        }

        return brandProperties;
    }

    @Override
    public void setBrand(IBrandProperties brandProperties) {
        this.brandProperties = brandProperties;
    }

    public String getSelectedCatalogId() {
        return selectedCatalogId;
    }

    public void setSelectedCatalogId(String selectedCatalogId) {
        this.selectedCatalogId = selectedCatalogId;
    }


    public boolean isComingFromStoreDetail() {
        return isComingFromStoreDetail;
    }

    public void setComingFromStoreDetail(boolean comingFromStoreDetail) {
        isComingFromStoreDetail= comingFromStoreDetail;
    }

    @Nullable
    public AppConfigResponse getAppConfigs() {
        //not loaded yet retrieve it
        if(appConfigResponse == null)
        {
            // Loaded from the copy CommonUtils stored; if nothing is stored this stays null, and
            // the next call tries to load it again.
            appConfigResponse =  CommonUtils.retrieveAppConfig(getApplicationContext());
        }

        return appConfigResponse;
    }

    public void setAppConfigs(AppConfigResponse appConfigs) {
        this.appConfigResponse = appConfigs;
        // Also persisted, so getAppConfigs can reload it after the process restarts.
        CommonUtils.saveAppConfig(getApplicationContext(), appConfigs);
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }


    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public CatalogResponse[] getAllCatalogs() {
        return allCatalogs;
    }

    public void setAllCatalogs(CatalogResponse[] allCatalogs) {
        this.allCatalogs = allCatalogs;
    }
}
