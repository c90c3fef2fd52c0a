/*
 * Posts a check-in or share-message payload taken from the incoming intent as JSON to the offers
 * API for the configured client, then reports the outcome in a local broadcast. The work runs on
 * the IntentService worker thread, so the blocking network call stays off the main thread and
 * intents are handled one at a time. Receivers get either a "response" extra holding the parsed
 * CheckInResponse, or "is_error" set to true with either the server's incentivio code and message
 * or the exception's messages.
 */
package com.ce.sdk.core.services.checkin;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.checkIn.Request;
import com.ce.sdk.domain.checkIn.ShareMessageRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CheckInIntentService extends IntentService {
    private static final String TAG = CheckInIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public CheckInIntentService() {
        super(CheckInIntentService.class.getSimpleName());
    }

    /**
     * Used to name the worker thread, important only for debugging.
     *
     * @param name name
     */
    public CheckInIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& User check in service started");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType("application", "json"));
        Request request;
        // The "shareMessageRequest" extra only decides which cast is applied; in both branches the
        // payload is read from the "checkInRequestObject" extra, so senders must put it there
        // whichever type they send.
        if (intent.hasExtra("shareMessageRequest")) {
            request = (ShareMessageRequest) intent.getParcelableExtra("checkInRequestObject");
            Log.d(TAG, "User check in request : " + request);
        } else {
            request = (CheckInRequest) intent.getParcelableExtra("checkInRequestObject");
            Log.d(TAG, "User check in request : " + request);
        }
        //  Setting up the check in request with a JSON body
        HttpEntity<Request> checkInRequest = new HttpEntity(request, headers);

        Log.d(TAG, "Creating Rest template");
        RestTemplate rsTemplate = RestTemplateFactory.getAuthRestTemplate();
        // The Jackson converter is appended to the template's converter list on every call, so the
        // request body can be written as JSON and the reply mapped into CheckInResponse.
        rsTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        String checkInUrl = SDKContext.getContextInstance().getBaseUrl()
                + "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
        Log.d(TAG, "check in url : " + checkInUrl);

        Map<String, String> urlVariables = new HashMap<>();
        // The {clientId} placeholder in the URL is filled from this map, and the id comes from the
        // shared SDKContext, not from the intent.
        urlVariables.put("clientId", SDKContext.getContextInstance().getClientId());

        //  Creating the intent to broadcast the result
        Intent broadcastDISIntent =
                new Intent().setAction("com.incentivio.sdk.services.checkin.broadcast_check_in");

        try {
            // postForEntity expands the URL variables, sends the entity as the POST body and
            // converts the reply; getBody may be null when the reply has no body, and it is
            // broadcast as it stands.
            ResponseEntity<CheckInResponse> checkInResponse =
                    rsTemplate.postForEntity(checkInUrl, checkInRequest, CheckInResponse.class,
                            urlVariables);
            Log.d(TAG, "check in response entity : " + checkInResponse);
            CheckInResponse response = checkInResponse.getBody();
            Log.d(TAG, "check in response : " + response);
            broadcastDISIntent.putExtra("response", response);
        } catch (IncentivioRestClientException irce) {
            // Only the incentivio code and message reach receivers; the HTTP status is logged and
            // then dropped.
            Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode()
                    + " incentivio code : " + irce.getIncentivioCode());
            broadcastDISIntent.putExtra("is_error", true);
            broadcastDISIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastDISIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            broadcastDISIntent.putExtra("is_error", true);
            broadcastDISIntent.putExtra("exception", ex.getMessage());
            broadcastDISIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }

        //  Broadcast the response
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastDISIntent);
    }
}
