/*
 * Registers a device by sending a JSON DeviceRegisterRequest in a PUT to /devices/{deviceId},
 * retrying failed calls with exponential backoff, and reports the outcome in a local broadcast.
 * The request, URL and broadcast intent are built once, and only the exchange is repeated, up to
 * five attempts, sleeping between failures on the IntentService worker thread. The broadcast
 * carries "is_success" on success, or "is_error" with server or exception details after the fifth
 * failure or an interrupted sleep.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GCMDeviceRegisterIntentService extends IntentService {
    private static final String TAG = GCMDeviceRegisterIntentService.class.getSimpleName() + " &&&&&&&&&&";
    private static final String DEVICE_REGISTER_URL = "/devices/{deviceId}";

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Random source used only to add jitter to the first backoff delay.
     */
    private Random random = new Random();

    public GCMDeviceRegisterIntentService() {
        super(GCMDeviceRegisterIntentService.class.getSimpleName());
    }

    /**
     * Used to name the worker thread, important only for debugging.
     *
     * @param name name
     */
    public GCMDeviceRegisterIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Device register service started");
        Bundle extras = intent.getExtras();
        // The body comes from the "deviceRegisterRequestObject" extra, while the device id for the
        // URL comes from the separate "deviceId" string extra; getExtras() returns null for an
        // intent without extras, so callers must always supply them.
        DeviceRegisterRequest request = (DeviceRegisterRequest) intent.getParcelableExtra("deviceRegisterRequestObject");
        Log.d(TAG, "Device register request : " + request);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType("application", "json"));
        //  Setting up the device register request with a JSON body
        HttpEntity<DeviceRegisterRequest> deviceRegisterRequest = new HttpEntity<>(request, headers);

        Log.d(TAG, "Creating Rest template");
        RestTemplate rsTemplate = RestTemplateFactory.getAuthRestTemplate();

        // The path is the base URL plus the configured base API name plus the device segment;
        // {deviceId} is left for exchange to expand from urlVariables.
        String registerUrl = SDKContext.getContextInstance().getBaseUrl()
                + SDKContext.getContextInstance().getBaseApiName() + DEVICE_REGISTER_URL;

        Log.d(TAG, "Device register url : " + registerUrl);

        Map<String, String> urlVariables = new HashMap<>();
        urlVariables.put("deviceId", extras.getString("deviceId"));

        //  Creating the intent to broadcast the result
        Intent broadcastDeviceRegisterIntent =
                new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_register");

        // The starting delay is 2000 ms plus 0 to 999 ms of jitter, drawn once per intent. With a
        // draw of 500, the waits after failed attempts 1 to 4 are 2500, 5000, 10000 and 20000 ms,
        // 37.5 s in all, and attempt 5 never waits.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                // With a Void response type the reply body is ignored; any reply that is not
                // turned into an exception counts as success, and the break ends the retries at
                // once.
                ResponseEntity<Void> resEntity = rsTemplate.exchange(registerUrl, HttpMethod.PUT,
                        deviceRegisterRequest, Void.class, urlVariables);
                Log.d(TAG, "Device register resEntity : " + resEntity);
                broadcastDeviceRegisterIntent.putExtra("is_success", true);
                break;
            } catch (IncentivioRestClientException irce) {
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode()
                        + " incentivio code : " + irce.getIncentivioCode());
                Log.e(TAG, "Failed to register on attempt " + i, irce);
                // After the fifth failure the error from that attempt is recorded and the loop
                // ends without a final wait.
                if (i == MAX_ATTEMPTS) {
                    broadcastDeviceRegisterIntent.putExtra("is_error", true);
                    broadcastDeviceRegisterIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                    broadcastDeviceRegisterIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restoring the interrupt flag keeps the interruption visible to the thread,
                    // and the failure that led to the wait is reported instead of trying again.
                    Thread.currentThread().interrupt();

                    broadcastDeviceRegisterIntent.putExtra("is_error", true);
                    broadcastDeviceRegisterIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                    broadcastDeviceRegisterIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            } catch (Exception ex) {
                Log.d(TAG, String.valueOf(ex.getMessage()));
                ex.printStackTrace();
                Log.e(TAG, "Failed to register on attempt " + i, ex);
                if (i == MAX_ATTEMPTS) {
                    broadcastDeviceRegisterIntent.putExtra("is_error", true);
                    broadcastDeviceRegisterIntent.putExtra("exception", ex.getMessage());
                    broadcastDeviceRegisterIntent.putExtra("exception_code", ex.getLocalizedMessage());
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();

                    broadcastDeviceRegisterIntent.putExtra("is_error", true);
                    broadcastDeviceRegisterIntent.putExtra("exception", ex.getMessage());
                    broadcastDeviceRegisterIntent.putExtra("exception_code", ex.getLocalizedMessage());
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }


        //  Broadcast the response
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastDeviceRegisterIntent);
    }
}
