/*
 * Asks the API to remove a device by sending an HTTP DELETE with no body to /devices/{deviceId},
 * then reports the outcome in a local broadcast. It makes a single attempt, unlike the register
 * service, but uses the same authenticated template, URL layout and error extras. Receivers get
 * "is_success" set to true, or "is_error" with either the incentivio code and message or the
 * exception's messages.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GCMDeviceUnregisterIntentService extends IntentService {
    private static final String TAG = GCMDeviceUnregisterIntentService.class.getSimpleName() + " &&&&&&&&&&";
    private static final String DEVICE_UNREGISTER_URL = "/devices/{deviceId}";

    public GCMDeviceUnregisterIntentService() {
        super(GCMDeviceUnregisterIntentService.class.getSimpleName());
    }

    /**
     * Used to name the worker thread, important only for debugging.
     *
     * @param name name
     */
    public GCMDeviceUnregisterIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Device unregister service started");
        Bundle extras = intent.getExtras();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType("application", "json"));
        //  Setting up the device unregister request without a body
        HttpEntity<Void> deviceRegisterRequest = new HttpEntity<>(headers);

        Log.d(TAG, "Creating Rest template");
        RestTemplate rsTemplate = RestTemplateFactory.getAuthRestTemplate();

        String unregisterUrl = SDKContext.getContextInstance().getBaseUrl()
                + SDKContext.getContextInstance().getBaseApiName() + DEVICE_UNREGISTER_URL;

        Log.d(TAG, "Device unregister url : " + unregisterUrl);

        Map<String, String> urlVariables = new HashMap<>();
        // The device id comes from the "deviceId" string extra; getExtras() returns null for an
        // intent without extras, so callers must always supply it.
        urlVariables.put("deviceId", extras.getString("deviceId"));

        //  Creating the intent to broadcast the result
        Intent broadcastDeviceUnregisterIntent =
                new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister");

        try {
            // With a Void response type any reply body is ignored, and a reply not turned into an
            // exception counts as success.
            ResponseEntity<Void> responseEntity = rsTemplate.exchange(unregisterUrl, HttpMethod.DELETE,
                    deviceRegisterRequest, Void.class, urlVariables);
            Log.d(TAG, "Device unregister resEntity : " + responseEntity);
            broadcastDeviceUnregisterIntent.putExtra("is_success", true);
        } catch (IncentivioRestClientException irce) {
            // The HTTP status is only logged; receivers get the incentivio code and message.
            Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode()
                    + " incentivio code : " + irce.getIncentivioCode());
            broadcastDeviceUnregisterIntent.putExtra("is_error", true);
            broadcastDeviceUnregisterIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastDeviceUnregisterIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
        } catch (Exception ex) {
            // getMessage and getLocalizedMessage may both be null, and in that case they arrive as
            // null extras.
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            broadcastDeviceUnregisterIntent.putExtra("is_error", true);
            broadcastDeviceUnregisterIntent.putExtra("exception", ex.getMessage());
            broadcastDeviceUnregisterIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }

        //  Broadcast the response
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastDeviceUnregisterIntent);
    }
}
