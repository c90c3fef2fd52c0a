package com.ce.sdk.services.imageutil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.imageutil.RetrieveGIFImageIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RetrieveGIFImageService
 * <p/>
 * Bound service that loads images through {@link RetrieveGIFImageIntentService} and tells each
 * requester whether its image is a GIF, handing over the bytes of a GIF. Several requests may be
 * open at once; replies are matched to their listeners by image key.
 */
public class RetrieveGIFImageService extends Service {

    private LocalBinder<RetrieveGIFImageService> binder = null;

    /**
     * Listeners waiting for an image, by image key.
     */
    private final Map<String, List<RetrieveGIFImageListener>> pendingListeners = new HashMap<>();

    private BroadcastReceiver retrieveGIFImageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageKey = intent.getStringExtra(RetrieveGIFImageIntentService.IMAGE_KEY);
            // Using remove, not get, means each listener is called at most once, and a later
            // request for the same key starts a new load.
            List<RetrieveGIFImageListener> listeners = pendingListeners.remove(imageKey);
            // A broadcast for a key with no waiting listeners is ignored.
            if (listeners == null) {
                return;
            }
            for (RetrieveGIFImageListener listener : listeners) {
                // Every waiting listener gets the error, and onImageTypeReceived is not called for
                // it.
                if (intent.getBooleanExtra("is_error", false)) {
                    listener.onRetrieveGIFImageError(new IncentivioException(1004, intent.getStringExtra("incentivio_code"), intent.getStringExtra("incentivio_message")));
                } else {
                    // A missing flag counts as not a GIF. Listeners for a non-GIF image get only
                    // the type callback, with no bytes.
                    boolean isGif = intent.getBooleanExtra(RetrieveGIFImageIntentService.IS_GIF_KEY, false);
                    listener.onImageTypeReceived(isGif);
                    if (isGif) {
                        listener.onRetrieveGIFImageSuccess(imageKey, intent.getByteArrayExtra(RetrieveGIFImageIntentService.RESPONSE_KEY));
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The receiver is registered for the life of the service. Replies after onDestroy are
        // lost, and their listeners stay in the map.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(retrieveGIFImageBroadcastReceiver, new IntentFilter(RetrieveGIFImageIntentService.BROADCAST_ACTION_RETRIEVE_GIF_IMAGE));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(retrieveGIFImageBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Loads the image of a key (its URL). The listener first learns whether it is a GIF and, for
     * a GIF, then gets its bytes.
     *
     * @param key                      the image key
     * @param retrieveGIFImageListener the listener of this request
     * @throws IncentivioException when the listener or the key is missing
     */
    public void getImageData(String key, RetrieveGIFImageListener retrieveGIFImageListener) throws IncentivioException {
        if (retrieveGIFImageListener == null) {
            throw new IncentivioException(1002, "RetrieveGIFImageListener is null", "RetrieveGIFImageListener is not set.");
        }
        if (key == null) {
            // Rejecting a null key here, after the listener check, keeps a null key out of the map
            // and out of the intent.
            throw new IncentivioException(1000, "Image key not available", "Image key is required.");
        }
        // The map has no lock. Call this on the main thread, where LocalBroadcastManager runs the
        // receiver.
        List<RetrieveGIFImageListener> listeners = pendingListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            pendingListeners.put(key, listeners);
        }
        listeners.add(retrieveGIFImageListener);
        // One load per key serves every listener waiting for it.
        if (listeners.size() == 1) {
            Intent intent = new Intent(getApplicationContext(), RetrieveGIFImageIntentService.class);
            intent.putExtra(RetrieveGIFImageIntentService.IMAGE_KEY, key);
            startService(intent);
        }
    }
}
