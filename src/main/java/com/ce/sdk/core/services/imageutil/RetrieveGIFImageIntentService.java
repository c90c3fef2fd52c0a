package com.ce.sdk.core.services.imageutil;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image an image key names (its URL, or its path on the backend) and answers with one
 * local broadcast: the key, whether the image is a GIF and, for a GIF, its bytes; or is_error
 * with incentivio_code and incentivio_message.
 */
public class RetrieveGIFImageIntentService extends IntentService {

    private static final String TAG = RetrieveGIFImageIntentService.class.getSimpleName();

    /**
     * Key of the image key extra, in the request and in the reply (String).
     */
    public static final String IMAGE_KEY = "image_key";

    /**
     * Key of the reply extra telling whether the image is a GIF (boolean).
     */
    public static final String IS_GIF_KEY = "is_gif";

    /**
     * Key of the reply extra with the bytes of a GIF image (byte[]).
     */
    public static final String RESPONSE_KEY = "response";

    /**
     * Action of the reply broadcast.
     */
    public static final String BROADCAST_ACTION_RETRIEVE_GIF_IMAGE = "com.ce.sdk.services.imageutil.retrieve_gif_image";

    /**
     * Creates the service, named after this class.
     */
    public RetrieveGIFImageIntentService() {
        super(RetrieveGIFImageIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imageKey = intent.getStringExtra(IMAGE_KEY);
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_RETRIEVE_GIF_IMAGE);
        broadcastIntent.putExtra(IMAGE_KEY, imageKey);
        // Starts as null so the finally block disconnects only a connection that was actually
        // opened.
        HttpURLConnection connection = null;
        try {
            // A key that is a path, not a URL, is on the backend, as the app's image loading reads it.
            connection = (HttpURLConnection) new URL(new URL(SDKContext.getContextInstance().getBaseUrl()), imageKey).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream inputStream = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                // Reads until end of stream, so the whole image is held in memory before the
                // check.
                while ((count = inputStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            }
            byte[] data = bytes.toByteArray();
            // A GIF file starts with the signature "GIF8" (GIF87a or GIF89a).
            boolean isGif = data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
            broadcastIntent.putExtra(IS_GIF_KEY, isGif);
            // A non-GIF image gets is_gif false and carries no bytes.
            if (isGif) {
                broadcastIntent.putExtra(RESPONSE_KEY, data);
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not load image " + imageKey + ": " + e.getMessage());
            // Receivers must look for these literal keys, which are not constants of this class.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Sent after the finally block so the reply always goes out, success or error.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
