/*
 * Binds Android services that run in the same process, keeps the service object each one returns
 * through a LocalBinder, and offers those objects through getters. For the first group of
 * services, callers get a ServiceConnection by id from getServiceConnection and bind it
 * themselves. The callbacks then fill or clear the matching field and nothing else. For the second
 * group, bindService and unbindService choose the intent and connection by id. Those callbacks
 * also keep a connected flag for each service and notify the one registered listener. All of this
 * state lives in the instance that getInstance returns, until flushServiceConnections drops it.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.order.CopyOrderService;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.util.LocalBinder;

/**
 * This class wraps connection between an activity and application service class.
 */
public class ServiceConnectionsHolder {

    /**
     * This is an instance field, so the anonymous connections below read it through the enclosing
     * holder when they log.
     */
    private final String TAG = ServiceConnectionsHolder.class.getSimpleName();
    /**
     * getInstance creates this on first use. flushServiceConnections sets it back to null, so the
     * next getInstance call builds a new holder with empty fields.
     */
    private static volatile ServiceConnectionsHolder instance = null;
    /**
     * Each cached service is null until its connection's onServiceConnected stores the object
     * taken from the LocalBinder. It goes back to null on onServiceDisconnected. For the
     * bindService group, unbindService also sets it back to null.
     */
    private MessageService messageService;
    private PointService pointService;
    private RetrieveGIFImageService retrieveGIFImageService;
    private GetNewOffersService newOfferService;
    private GetSavedOffersService savedOfferService;
    private GetExpiredOffersService expiredOfferService;
    private GCMDeviceRegisterService gcmDeviceRegisterService;
    private GCMDeviceUnregisterService gcmDeviceUnregisterService;
    /**
     * The fields from this one down belong to services that bindService and unbindService manage,
     * and each has a connected flag below.
     */
    private StoresService storesService;
    private DistributedMessageService distributedMessageService;
    private DistributedOfferService distributedOfferService;
    private DistributedOfferRedeemService distributedOfferRedeemService;
    private ActivityBasedContentService activityBasedContentService;
    private AppContentService appContentService;
    private CopyOrderService copyOrderService;
    private GetSurveyQuestionService getSurveyQuestionService;
    private SubmitSurveyAnswersService submitSurveyAnswersService;
    private BeaconDetectorService beaconDetectorService;
    private AppCompatibilityService appCompatibilityService;
    private AuthenticationService authenticationService;

    /**
     * bindService reads these flags to skip a repeat bind. Each flag becomes true in
     * onServiceConnected after its field is stored. It becomes false in onServiceDisconnected and
     * after a successful unbindService.
     */
    private boolean storesServiceConnected = false;
    private boolean distributedMessageServiceConnected = false;
    private boolean distributedOfferServiceConnected = false;
    private boolean distributedOfferRedeemServiceConnected = false;
    private boolean activityBasedContentServiceConnected = false;
    private boolean appContentServiceConnected = false;
    private boolean copyOrderServiceConnected = false;
    private boolean getSurveyQuestionServiceConnected = false;
    private boolean submitSurveyServiceConnected = false;
    private boolean beaconDetectorServiceConnected = false;
    private boolean appCompatibilityServiceConnected = false;
    private boolean authenticationServiceConnected = false;

    /**
     * Singleton method for Service connection object
     *
     * @return singleton object as ServiceConnectionsHolder object
     */
    public static ServiceConnectionsHolder getInstance() {
        // This is a plain null check with no lock. The first call, or the first call after
        // flushServiceConnections, creates the holder, and later calls return that same object.
        if (instance == null) {
            instance = new ServiceConnectionsHolder();
        }

        return instance;
    }

    /**
     * This returns whatever the unregister connection last stored. It is null before the first
     * onServiceConnected, after a disconnect, and on a new holder after a flush.
     */
    public GCMDeviceUnregisterService getGcmDeviceUnregisterService() {
        return gcmDeviceUnregisterService;
    }

    public GCMDeviceRegisterService getGcmDeviceRegisterService() {
        return gcmDeviceRegisterService;
    }

    /**
     * This is null until a caller binds the connection from getServiceConnection(MESSAGE_SERVICE)
     * and the platform delivers onServiceConnected.
     */
    public MessageService getMessageService() {
        return messageService;
    }

    public PointService getPointService() {
        return pointService;
    }

    public RetrieveGIFImageService getRetrieveGIFImageService() {
        return retrieveGIFImageService;
    }

    /**
     * The result comes from the private new-offers connection, which only getServiceConnection
     * hands out. Callers learn it is ready only when this returns a non-null value, because that
     * connection keeps no flag and tells no listener.
     */
    public GetNewOffersService getNewOfferService() {
        return newOfferService;
    }

    public GetSavedOffersService getSavedOfferService() {
        return savedOfferService;
    }

    public GetExpiredOffersService getExpiredOfferService() {
        return expiredOfferService;
    }

    /**
     * returns service connection object.
     * SUPPORTED SERVICE IDs: 1, 2, 3, 4, 5, 6, 11, 12, 19, 22
     *
     * @param serviceID ID of service
     * @return ServiceConnection object
     */
    public ServiceConnection getServiceConnection(int serviceID) {
        // This starts as null, so any id without a case below returns null. That includes
        // STORES_SERVICE and the other ids that only bindService handles.
        ServiceConnection serviceConnection = null;
        switch (serviceID) {
            case Constants.MESSAGE_SERVICE:
                serviceConnection = messageServiceConnection;
                break;
            case Constants.POINT_SERVICE:
                serviceConnection = pointServiceConnection;
                break;
            case Constants.GIF_IMAGE_SERVICE:
                serviceConnection = retrieveGIFImageServiceConnection;
                break;
            case Constants.NEW_OFFERS_SERVICE:
                serviceConnection = getNewOffersServiceConnection;
                break;
            case Constants.SAVED_OFFERS_SERVICE:
                serviceConnection = getSavedOffersServiceConnection;
                break;
            case Constants.EXPIRED_OFFERS_SERVICE:
                serviceConnection = getExpiredOffersServiceConnection;
                break;
            case Constants.GCM_DEVICE_REGISTER_SERVICE:
                serviceConnection = gcmDeviceRegisterServiceConnection;
                break;
            case Constants.GCM_DEVICE_UNREGISTER_SERVICE:
                serviceConnection = gcmDeviceUnregisterServiceConnection;
                break;
            // For the survey and beacon ids, this returns the same connection objects that
            // bindService uses. A binding made through either route therefore updates the same
            // field and flag and notifies the listener.
            case Constants.SURVEY_SERVICE:
                serviceConnection = getSurveyQuestionServiceConnection;
                break;

            case Constants.BEACON_DETECTOR_SERVICE:
                serviceConnection = getBeaconDetectorServiceConnection;
                break;
            default:
                break;
        }
        return serviceConnection;
    }

    /**
     * Free the current handle to service connections.
     */
    public void flushServiceConnections() {
        // Only the message connection is cleared on this instance. After this,
        // getServiceConnection(MESSAGE_SERVICE) on this instance returns null.
        messageServiceConnection = null;
        // Dropping the shared reference makes the next getInstance build a new holder, with new
        // connection objects, null service fields and false flags. Code that still holds this
        // instance keeps using its own state. Connections that are still bound keep updating this
        // instance, not the new one.
        instance = null;
    }

    /**
     * There is one listener, and each set call replaces it. Only the bindService group's
     * connections notify it, and they do so after updating their field and flag, so the listener
     * can call the getters at once. Null means no notification is sent.
     */
    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = null;

    public void setServiceConnectionsHolderListener(ServiceConnectionsHolderListener serviceConnectionsHolderListener) {
        this.serviceConnectionsHolderListener = serviceConnectionsHolderListener;
    }

    /**
     * Both methods receive the Constants id of the service whose connection changed, such as
     * STORES_SERVICE or SURVEY_SUBMIT_SERVICE.
     */
    public interface ServiceConnectionsHolderListener {
        void onServiceConnected(int serviceId);

        void onServiceDisconnected(int serviceId);
    }

    /**
     * Binds service according to service type
     */
    public void bindService(Context context, int serviceId) {
        Intent intent = null;
        ServiceConnection serviceConnection = null;
        // Each case with a flag returns early when its service is already connected, and logs
        // that. Otherwise it picks the service class for the intent and the connection object that
        // will receive the callbacks.
        switch (serviceId) {
            case Constants.STORES_SERVICE:
                // This flag becomes true only when onServiceConnected runs, not when binding
                // starts.
                if (storesServiceConnected) {
                    Log.v(TAG, "Stores service already connected.");
                    return;
                }
                intent = new Intent(context, StoresService.class);
                serviceConnection = storesServiceConnection;
                break;
            case Constants.DISTRIBUTED_MSG_SERVICE:
                if (distributedMessageServiceConnected) {
                    Log.v(TAG, "Distributed message service already connected.");
                    return;
                }
                intent = new Intent(context, DistributedMessageService.class);
                serviceConnection = distributedMessageServiceConnection;
                break;
            case Constants.DISTRIBUTED_OFFER_SERVICE:
                if (distributedOfferServiceConnected) {
                    Log.v(TAG, "Distributed offer service already connected.");
                    return;
                }
                intent = new Intent(context, DistributedOfferService.class);
                serviceConnection = distributedOfferServiceConnection;
                break;
            case Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE:
                if (distributedOfferRedeemServiceConnected) {
                    Log.v(TAG, "Distributed offer redeem service already connected.");
                    return;
                }
                intent = new Intent(context, DistributedOfferRedeemService.class);
                serviceConnection = distributedOfferRedeemServiceConnection;
                break;
            case Constants.ACTIVITY_BASED_CONTENT_SERVICE:
                if (activityBasedContentServiceConnected) {
                    Log.v(TAG, "Activity based content service already connected.");
                    return;
                }
                intent = new Intent(context, ActivityBasedContentService.class);
                serviceConnection = activityBasedContentServiceConnection;
                break;
            // This case has no check on a connected flag, so every call for APP_CONTENT_SERVICE
            // reaches context.bindService.
            case Constants.APP_CONTENT_SERVICE:
                intent = new Intent(context, AppContentService.class);
                serviceConnection = appContentServiceConnection;
                break;
            case Constants.COPY_ORDER_SERVICE:
                if (copyOrderServiceConnected) {
                    Log.v(TAG, "copy order service already connected.");
                    return;
                }
                intent = new Intent(context, CopyOrderService.class);
                serviceConnection = copyOrderServiceConnection;
                break;
            // SURVEY_SERVICE binds the same connection object that getServiceConnection returns
            // for this id.
            case Constants.SURVEY_SERVICE:
                if (getSurveyQuestionServiceConnected) {
                    Log.v(TAG, "survey service already connected.");
                    return;
                }
                intent = new Intent(context, GetSurveyQuestionService.class);
                serviceConnection = getSurveyQuestionServiceConnection;
                break;

            case Constants.SURVEY_SUBMIT_SERVICE:
                if (submitSurveyServiceConnected) {
                    Log.v(TAG, "survey service already connected.");
                    return;
                }
                intent = new Intent(context, SubmitSurveyAnswersService.class);
                serviceConnection = submitSurveyAnswersServiceConnection;
                break;

            // The beacon connection is public, and getServiceConnection also returns it for this
            // id.
            case Constants.BEACON_DETECTOR_SERVICE:
                if (beaconDetectorServiceConnected) {
                    Log.v(TAG, "beacon detector service already connected.");
                    return;
                }
                intent = new Intent(context, BeaconDetectorService.class);
                serviceConnection = getBeaconDetectorServiceConnection;
                break;

            case Constants.APP_COMPATIBILITY_SERVICE:
                if (appCompatibilityServiceConnected) {
                    Log.v(TAG, "App Compatibility service already connected.");
                    return;
                }
                intent = new Intent(context, AppCompatibilityService.class);
                serviceConnection = appCompatibilityServiceConnection;
                break;

            case Constants.AUTHENTICATION_SERVICE:
                if (authenticationServiceConnected) {
                    Log.v(TAG, "Authentication service already connected.");
                    return;
                }
                intent = new Intent(context, AuthenticationService.class);
                serviceConnection = authenticationServiceConnection;
                break;

            default:
                break;
        }
        // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while it is
        // bound. Binding is asynchronous: the field, the flag and the listener update later, in
        // onServiceConnected on the main thread.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds service according to service type
     */
    public void unbindService(Context context, int serviceId) {
        // Context.unbindService throws IllegalArgumentException for a connection that is not
        // registered. The catch only logs it, and because unbinding comes first in each case, that
        // case's field and flag are left unchanged.
        try {
            // Unbinding clears the cached service reference and its connected flag here,
            // because the platform does not call onServiceDisconnected after an explicit unbind.
            switch (serviceId) {
                case Constants.STORES_SERVICE:
                    context.unbindService(storesServiceConnection);
                    storesService = null;
                    storesServiceConnected = false;
                    break;
                case Constants.DISTRIBUTED_MSG_SERVICE:
                    context.unbindService(distributedMessageServiceConnection);
                    distributedMessageService = null;
                    distributedMessageServiceConnected = false;
                    break;
                case Constants.DISTRIBUTED_OFFER_SERVICE:
                    context.unbindService(distributedOfferServiceConnection);
                    distributedOfferService = null;
                    distributedOfferServiceConnected = false;
                    break;
                case Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE:
                    context.unbindService(distributedOfferRedeemServiceConnection);
                    distributedOfferRedeemService = null;
                    distributedOfferRedeemServiceConnected = false;
                    break;
                case Constants.ACTIVITY_BASED_CONTENT_SERVICE:
                    context.unbindService(activityBasedContentServiceConnection);
                    activityBasedContentService = null;
                    activityBasedContentServiceConnected = false;
                    break;
                case Constants.APP_CONTENT_SERVICE:
                    context.unbindService(appContentServiceConnection);
                    appContentService = null;
                    appContentServiceConnected = false;
                    break;
                case Constants.COPY_ORDER_SERVICE:
                    context.unbindService(copyOrderServiceConnection);
                    copyOrderService = null;
                    copyOrderServiceConnected = false;
                    break;
                case Constants.SURVEY_SERVICE:
                    context.unbindService(getSurveyQuestionServiceConnection);
                    getSurveyQuestionService = null;
                    getSurveyQuestionServiceConnected = false;
                    break;

                case Constants.SURVEY_SUBMIT_SERVICE:
                    context.unbindService(submitSurveyAnswersServiceConnection);
                    submitSurveyAnswersService = null;
                    submitSurveyServiceConnected = false;
                    break;

                case Constants.BEACON_DETECTOR_SERVICE:
                    context.unbindService(getBeaconDetectorServiceConnection);
                    beaconDetectorService = null;
                    beaconDetectorServiceConnected = false;
                    break;

                case Constants.APP_COMPATIBILITY_SERVICE:
                    context.unbindService(appCompatibilityServiceConnection);
                    appCompatibilityService = null;
                    appCompatibilityServiceConnected = false;
                    break;

                case Constants.AUTHENTICATION_SERVICE:
                    context.unbindService(authenticationServiceConnection);
                    authenticationService = null;
                    authenticationServiceConnected = false;
                    break;

                // Ids outside the bindService group, such as MESSAGE_SERVICE, reach this case and
                // unbind nothing. Whoever bound those connections must unbind them.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.v(TAG, "[UnbindService] Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Service connection for message service
     */
    public ServiceConnection messageServiceConnection = new ServiceConnection() {

        // The platform calls this when the connection to the service is lost, for example when its
        // process dies, and not after an explicit unbind. Clearing the field makes
        // getMessageService return null until a new onServiceConnected arrives.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            Log.d(TAG, "MESSAGE SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MESSAGE SERVICE CONNECTED");
            // The binder must be the service's LocalBinder, or the cast throws ClassCastException.
            // The generic type is checked only when the result of getService is assigned to the
            // typed field.
            messageService = ((LocalBinder<MessageService>) service)
                    .getService();
        }
    };

    /**
     * Service connection for points service
     */
    public ServiceConnection pointServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unlike the bindService group, this connection keeps no flag and notifies no
            // listener. A caller sees the disconnect only when getPointService returns null.
            pointService = null;
            Log.d(TAG, "POINTS SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "POINTS SERVICE CONNECTED");
            pointService = ((LocalBinder<PointService>) service).getService();
        }
    };

    /**
     * Service connection for GIF image service
     */
    public ServiceConnection retrieveGIFImageServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            retrieveGIFImageService = null;
            Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE CONNECTED");
            // The object stored here is what getRetrieveGIFImageService returns, until
            // onServiceDisconnected clears it.
            retrieveGIFImageService = ((LocalBinder<RetrieveGIFImageService>) service)
                    .getService();
        }
    };

    /**
     * Get new offers service connection object.
     */
    private ServiceConnection getNewOffersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "NEW OFFERS SERVICE CONNECTED");
            // This connection is private, so callers can reach it only through
            // getServiceConnection(NEW_OFFERS_SERVICE).
            newOfferService = ((LocalBinder<GetNewOffersService>) service)
                    .getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            newOfferService = null;
            Log.d(TAG, "NEW OFFERS SERVICE DISCONNECTED");
        }
    };

    /**
     * Get saved offers service connection object.
     */
    private ServiceConnection getSavedOffersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // This callback assigns the field before it logs, the reverse of the order in the
            // other connections. The resulting state is the same either way.
            savedOfferService = ((LocalBinder<GetSavedOffersService>) service)
                    .getService();
            Log.d(TAG, "SAVED OFFERS SERVICE CONNECTED");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            savedOfferService = null;
            Log.d(TAG, "SAVED OFFERS SERVICE DISCONNECTED");
        }
    };

    /**
     * Get expired offers service connection object.
     */
    private ServiceConnection getExpiredOffersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "EXPIRED OFFERS SERVICE CONNECTED");
            // Like the saved-offers connection, this one is private and is handed out only by
            // getServiceConnection(EXPIRED_OFFERS_SERVICE).
            expiredOfferService = ((LocalBinder<GetExpiredOffersService>) service)
                    .getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            expiredOfferService = null;
            Log.d(TAG, "EXPIRED OFFERS SERVICE DISCONNECTED");
        }
    };

    /**
     * Get GCM Device Register
     */
    private ServiceConnection gcmDeviceRegisterServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "GCM DEVICE REGISTER SERVICE CONNECTED");
            // This connection is reachable only through
            // getServiceConnection(GCM_DEVICE_REGISTER_SERVICE), and no flag tracks whether it is
            // bound.
            gcmDeviceRegisterService = ((LocalBinder<GCMDeviceRegisterService>) service)
                    .getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gcmDeviceRegisterService = null;
            Log.d(TAG, "GCM DEVICE REGISTER SERVICE DISCONNECTED");
        }
    };

    /**
     * Get GCM Device Unregister
     */
    private ServiceConnection gcmDeviceUnregisterServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE CONNECTED");
            // Whoever bound this connection must also unbind it, because unbindService has no case
            // for GCM_DEVICE_UNREGISTER_SERVICE.
            gcmDeviceUnregisterService = ((LocalBinder<GCMDeviceUnregisterService>) service)
                    .getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gcmDeviceUnregisterService = null;
            Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE DISCONNECTED");
        }
    };

    /**
     * This is null until onServiceConnected runs after bindService(STORES_SERVICE). It is null
     * again after unbindService or a disconnect, so check isStoresServiceConnected or wait for the
     * listener first.
     */
    public StoresService getStoresService() {
        return storesService;
    }

    /**
     * This reflects the callbacks the platform has delivered and calls to unbindService. It is
     * cleared by unbindService, because an explicit unbind delivers no callback.
     */
    public boolean isStoresServiceConnected() {
        return storesServiceConnected;
    }

    /**
     * This connection is public, so callers may also bind it directly. The callbacks still update
     * the field and flag and notify the listener, but bindService's flag check only sees the
     * result after onServiceConnected.
     */
    public ServiceConnection storesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "STORES SERVICE DISCONNECTED");
            storesService = null;
            // The flag drops together with the field, so the next bindService(STORES_SERVICE)
            // passes its check and binds again.
            storesServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.STORES_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "STORES SERVICE CONNECTED");
            // The service and the flag are both set before the listener is notified, so a listener
            // that calls getStoresService inside its onServiceConnected gets the object, not null.
            storesService = ((LocalBinder<StoresService>) service)
                    .getService();
            storesServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.STORES_SERVICE);
        }
    };


    /**
     * Distributed Messaging service connection holder method
     */

    public DistributedMessageService getDistributedMessageService() {
        return distributedMessageService;
    }

    /**
     * This is true only between onServiceConnected and the next disconnect or
     * unbindService(DISTRIBUTED_MSG_SERVICE).
     */
    public boolean isDistributedMessageServiceConnected() {
        return distributedMessageServiceConnected;
    }

    public ServiceConnection distributedMessageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "DISTRIBUTED MSG SERVICE DISCONNECTED");
            distributedMessageService = null;
            distributedMessageServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.DISTRIBUTED_MSG_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED MSG SERVICE CONNECTED");
            // The listener hears DISTRIBUTED_MSG_SERVICE, the same id that callers pass to
            // bindService and unbindService for this service.
            distributedMessageService = ((LocalBinder<DistributedMessageService>) service)
                    .getService();
            distributedMessageServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.DISTRIBUTED_MSG_SERVICE);
        }
    };

    /**
     * Distributed Offering service connection holder method
     */

    public DistributedOfferService getDistributedOfferService() {
        return distributedOfferService;
    }

    /**
     * This reflects only the callbacks and unbindService, so it stays false while a
     * bindService(DISTRIBUTED_OFFER_SERVICE) call is still waiting for its first callback.
     */
    public boolean isDistributedOfferServiceConnected() {
        return distributedOfferServiceConnected;
    }

    public ServiceConnection distributedOfferServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "DISTRIBUTED OFFER SERVICE DISCONNECTED");
            distributedOfferService = null;
            distributedOfferServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.DISTRIBUTED_OFFER_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED OFFER SERVICE CONNECTED");
            // The field is stored before the flag becomes true and before the listener is
            // notified.
            distributedOfferService = ((LocalBinder<DistributedOfferService>) service)
                    .getService();
            distributedOfferServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.DISTRIBUTED_OFFER_SERVICE);
        }
    };

    /**
     * Distributed Offer Redeem Service connection holder method
     */

    public DistributedOfferRedeemService getDistributedOfferRedeemService() {
        return distributedOfferRedeemService;
    }

    public boolean isDistributedOfferRedeemServiceConnected() {
        return distributedOfferRedeemServiceConnected;
    }

    /**
     * This connection is private, unlike its neighbours, so it is reachable only through
     * bindService and unbindService with DISTRIBUTED_OFFER_REDEEM_SERVICE.
     */
    private ServiceConnection distributedOfferRedeemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE DISCONNECTED");
            distributedOfferRedeemService = null;
            distributedOfferRedeemServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE CONNECTED");
            // A ClassCastException from the binder cast would stop this callback before the flag
            // is set and the listener notified.
            distributedOfferRedeemService = ((LocalBinder<DistributedOfferRedeemService>) service)
                    .getService();
            distributedOfferRedeemServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
        }
    };

    public ActivityBasedContentService getActivityBasedContentService() {
        return activityBasedContentService;
    }

    /**
     * This flag is separate from appContentServiceConnected, and only the activity-based content
     * connection and unbindService change it.
     */
    public boolean isActivityBasedContentServiceConnected() {
        return activityBasedContentServiceConnected;
    }

    public ServiceConnection activityBasedContentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
            activityBasedContentService = null;
            activityBasedContentServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
            // The listener gets ACTIVITY_BASED_CONTENT_SERVICE, an id distinct from
            // APP_CONTENT_SERVICE, so it can tell the two content services apart.
            activityBasedContentService = ((LocalBinder<ActivityBasedContentService>) service)
                    .getService();
            activityBasedContentServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        }
    };

    public AppContentService getAppContentService() {
        return appContentService;
    }

    /**
     * The connection callbacks and unbindService keep this flag current, but bindService does not
     * read it before binding APP_CONTENT_SERVICE.
     */
    public boolean isAppContentServiceConnected() {
        return appContentServiceConnected;
    }

    public ServiceConnection appContentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");
            appContentService = null;
            appContentServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.APP_CONTENT_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
            // Each time this callback runs it overwrites the field with the newest service object.
            appContentService = ((LocalBinder<AppContentService>) service)
                    .getService();
            appContentServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.APP_CONTENT_SERVICE);
        }
    };

    /**
     * This is null until bindService(COPY_ORDER_SERVICE) completes with onServiceConnected.
     */
    public CopyOrderService getCopyOrderService() {
        return copyOrderService;
    }

    public boolean isCopyOrderServiceConnected() {
        return copyOrderServiceConnected;
    }

    public ServiceConnection copyOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "COPY ORDER SERVICE DISCONNECTED");
            copyOrderService = null;
            copyOrderServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.COPY_ORDER_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "COPY ORDER SERVICE CONNECTED");
            // The flag set on the next line makes any later bindService(COPY_ORDER_SERVICE) return
            // early until a disconnect or an unbind clears it.
            copyOrderService = ((LocalBinder<CopyOrderService>) service)
                    .getService();
            copyOrderServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.COPY_ORDER_SERVICE);
        }
    };

    /**
     * Get Survey Question Service
     */

    public GetSurveyQuestionService getSurveyQuestionService() {
        // This method has the same name as the field it returns. The value is null until the
        // survey connection is bound through either route.
        return getSurveyQuestionService;
    }

    public boolean isGetSurveyQuestionServiceConnected() {
        return getSurveyQuestionServiceConnected;
    }

    /**
     * getServiceConnection(SURVEY_SERVICE) and bindService(SURVEY_SERVICE) both hand out this one
     * object. Whichever route bound it, the flag is kept and the listener is notified.
     */
    public ServiceConnection getSurveyQuestionServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SURVEY SERVICE DISCONNECTED");
            getSurveyQuestionService = null;
            getSurveyQuestionServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.SURVEY_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SURVEY SERVICE CONNECTED");
            getSurveyQuestionService = ((LocalBinder<GetSurveyQuestionService>) service)
                    .getService();
            getSurveyQuestionServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.SURVEY_SERVICE);
        }
    };

    /**
     * Submit Survey Answers service connection holder method
     */

    public SubmitSurveyAnswersService getSubmitSurveyAnswersService() {
        return submitSurveyAnswersService;
    }

    /**
     * This overwrites the cached service directly, without any binding. The next connection
     * callback, or unbindService(SURVEY_SUBMIT_SERVICE), replaces it again.
     */
    public void setSubmitSurveyAnswersService(
            SubmitSurveyAnswersService submitSurveyAnswersService) {
        this.submitSurveyAnswersService = submitSurveyAnswersService;
    }

    public boolean isSubmitSurveyServiceConnected() {
        return submitSurveyServiceConnected;
    }

    /**
     * Setting this to true makes bindService(SURVEY_SUBMIT_SERVICE) return early without binding.
     * Setting it to false lets the next call bind.
     */
    public void setSubmitSurveyServiceConnected(boolean submitSurveyServiceConnected) {
        this.submitSurveyServiceConnected = submitSurveyServiceConnected;
    }

    /**
     * This connection notifies with SURVEY_SUBMIT_SERVICE, so listeners can tell it apart from the
     * question service's SURVEY_SERVICE.
     */
    public ServiceConnection submitSurveyAnswersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SURVEY SERVICE DISCONNECTED");
            submitSurveyAnswersService = null;
            submitSurveyServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.SURVEY_SUBMIT_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SURVEY SERVICE CONNECTED");
            submitSurveyAnswersService = ((LocalBinder<SubmitSurveyAnswersService>) service)
                    .getService();
            submitSurveyServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.SURVEY_SUBMIT_SERVICE);
        }
    };


    /**
     * Beacon Detection service connection holder
     */

    public ServiceConnection getBeaconDetectorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "BEACON SERVICE DISCONNECTED");
            beaconDetectorService = null;
            beaconDetectorServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.BEACON_DETECTOR_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "BEACON SERVICE CONNECTED");
            // The cast uses BeaconDetectorService from this app's beacon package, so that
            // service's onBind must return a LocalBinder of that type.
            beaconDetectorService = ((LocalBinder<BeaconDetectorService>) service)
                    .getService();
            beaconDetectorServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.BEACON_DETECTOR_SERVICE);
        }
    };

    /**
     * This is false from the start and after any disconnect or
     * unbindService(APP_COMPATIBILITY_SERVICE), so callers should check it before using
     * getAppCompatibilityService.
     */
    public boolean isAppCompatibilityServiceConnected() {
        return appCompatibilityServiceConnected;
    }

    public AppCompatibilityService getAppCompatibilityService() {
        return appCompatibilityService;
    }

    public ServiceConnection appCompatibilityServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "APP COMPATIBILITY SERVICE DISCONNECTED");
            appCompatibilityService = null;
            appCompatibilityServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.APP_COMPATIBILITY_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP COMPATIBILITY SERVICE CONNECTED");
            // The field is set before the flag and before the listener call, as in the other
            // connections of the bindService group.
            appCompatibilityService = ((LocalBinder<AppCompatibilityService>) service)
                    .getService();
            appCompatibilityServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.APP_COMPATIBILITY_SERVICE);
        }
    };

    /**
     * This is true only after the authentication connection's onServiceConnected has run and
     * before its disconnect or unbind.
     */
    public boolean isAuthenticationServiceConnected() {
        return authenticationServiceConnected;
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    public ServiceConnection authenticationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "AUTHENTICATION SERVICE DISCONNECTED");
            authenticationService = null;
            authenticationServiceConnected = false;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(Constants.AUTHENTICATION_SERVICE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "AUTHENTICATION SERVICE CONNECTED");
            // As with the other connections, the listener gets the id only after
            // getAuthenticationService would already return the new object.
            authenticationService = ((LocalBinder<AuthenticationService>) service)
                    .getService();
            authenticationServiceConnected = true;
            if (serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(Constants.AUTHENTICATION_SERVICE);
        }
    };
}
