/*
 * Runs activity-based content, offers and messages lookups as queued background work and reports
 * each result through a local broadcast. The incoming action selects both the endpoint and the
 * broadcast action. The ActivityBasedContentRequest parcelable extra is POSTed as the body with
 * the authenticated RestTemplate. On success, on a caught failure, or when the request extra is
 * missing, one broadcast is sent at the end of onHandleWork. Errors are flagged by is_error plus
 * the incentivio_code and incentivio_message extras.
 */
package com.ce.sdk.core.services.appcontent;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 *
 * This intentservice will retrieve different types of activity based content from the server
 * 1. Activity based content
 * 2. Activity based offers
 * 3. Activity based messages
 */
public class ActivityBasedContentIntentService extends JobIntentService {

    private static final String TAG = AppContentIntentService.class.getSimpleName();

    /**
     * Path suffixes appended after the SDK context's base URL and base API name to form each POST
     * endpoint.
     */
    public static final String ACTIVITY_BASED_CONTENT_URL = "/getactivitybasedcontent";
    public static final String ACTIVITY_BASED_MESSAGES_URL = "/getactivitybasedmessages";
    public static final String ACTIVITY_BASED_OFFERS_URL = "/getactivitybasedoffers";


    /**
     * Extra key under which callers place the ActivityBasedContentRequest parcelable that becomes
     * the POST body.
     */
    public static final String EXTRA_ACTIVITY_BASED_CONTENT_REQUEST = "activity_based_content_request_object";

    /**
     * Extra keys on the outgoing broadcast that hold the response body for the matching request
     * type.
     */
    public static final String ACTIVITY_BASED_CONTENT_RESPONSE_KEY = "activity_based_content_response";
    public static final String ACTIVITY_BASED_OFFERS_RESPONSE_KEY = "activity_based_offers_response";
    public static final String ACTIVITY_BASED_MESSAGES_RESPONSE_KEY = "activity_based_messages_response";

    /**
     * get activity based content action
     */
    public static final String ACTION_GET_ACTIVITY_BASED_CONTENT =
            "com.ce.sdk.core.app.content.action.activity_based_content_retrieve";
    /**
     * get activity based offer action
     */
    public static final String ACTION_GET_ACTIVITY_BASED_OFFERS =
            "com.ce.sdk.core.app.content.action.activity_based_offers_retrieve";
    /**
     * get activity based messages action
     */
    public static final String ACTION_GET_ACTIVITY_BASED_MESSAGES =
            "com.ce.sdk.core.app.content.action.activity_based_messages_retrieve";

    /**
     * broadcast action for activity based content
     */
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_CONTENT =
            "com.ce.sdk.core.app.content.activity_based_content_retrieve";
    /**
     * broadcast action for activity based messages
     */
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES =
            "com.ce.sdk.core.app.content.activity_based_messages_retrieve";
    /**
     * broadcast action for activity based offers
     */
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_OFFERS =
            "com.ce.sdk.core.app.content.activity_based_offers_retrieve";

    /**
     * Requires the work intent to carry an action, since getAction() is dereferenced without a
     * null check; the action is compared case-insensitively against the three ACTION_ constants.
     */
    @Override
    protected void onHandleWork(Intent intent) {

        Log.d(TAG,"Activity based Content Intent service started.");

        Intent broadcastIntent = new Intent();

        // Maps each request action to its broadcast action; an unrecognised action leaves the
        // broadcast with no action set, and none of the request branches below runs, so the
        // broadcast carries no response extra.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_CONTENT);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_OFFERS);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES);
        }


        // A missing extra yields null, which sends the Empty Request error below instead of
        // calling the server.
        ActivityBasedContentRequest activityBasedContentRequest =
                intent.getParcelableExtra(EXTRA_ACTIVITY_BASED_CONTENT_REQUEST);

        if(activityBasedContentRequest != null){
            // Authenticated template; the clientId in urlVariables comes from the SDK context and
            // only takes effect if the joined URL contains a {clientId} placeholder.
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, String> urlVariables = new HashMap<>();
            urlVariables.put("clientId", SDKContext.getContextInstance().getClientId());

            try {
                // The action is checked again here to pick the endpoint and response type; each
                // branch builds baseUrl + baseApiName + suffix, POSTs the request object, and
                // stores only the response body under its own key.
                if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {
                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(ACTIVITY_BASED_CONTENT_URL);
                    final String url = sb.toString();
                    ResponseEntity<ActivityBasedContentResponse> responseEntity =
                            restTemplate.postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedContentResponse.class, urlVariables);
                    Log.d(TAG,"Activity Based Content response entity : " + responseEntity);
                    ActivityBasedContentResponse activityBasedContentResponse = responseEntity.getBody();
                    Log.d(TAG,"Activity Based Content response : " + activityBasedContentResponse);
                    // The body is attached as it is, so a response without a body puts a null
                    // extra rather than raising an error.
                    broadcastIntent.putExtra(ACTIVITY_BASED_CONTENT_RESPONSE_KEY, activityBasedContentResponse);

                } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {
                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(ACTIVITY_BASED_OFFERS_URL);
                    final String url = sb.toString();
                    ResponseEntity<ActivityBasedOffersResponse> responseEntity =
                            restTemplate.postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedOffersResponse.class, urlVariables);
                    Log.d(TAG,"Activity Based offers response entity : " + responseEntity);
                    ActivityBasedOffersResponse activityBasedOffersResponse = responseEntity.getBody();
                    Log.d(TAG,"Activity Based offers response : " + activityBasedOffersResponse);
                    broadcastIntent.putExtra(ACTIVITY_BASED_OFFERS_RESPONSE_KEY, activityBasedOffersResponse);

                } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {
                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(ACTIVITY_BASED_MESSAGES_URL);
                    final String url = sb.toString();
                    ResponseEntity<ActivityBasedMessagesResponse> responseEntity =
                            restTemplate.postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedMessagesResponse.class, urlVariables);
                    Log.d(TAG,"Activity Based Message response entity : " + responseEntity);
                    ActivityBasedMessagesResponse activityBasedMessagesResponse = responseEntity.getBody();
                    Log.d(TAG,"Activity Based Message response : " + activityBasedMessagesResponse);
                    broadcastIntent.putExtra(ACTIVITY_BASED_MESSAGES_RESPONSE_KEY, activityBasedMessagesResponse);
                }
            } catch (IncentivioRestClientException exception) {
                // Server-reported failure: the code and message come from the exception, so
                // receivers can tell server errors apart from local ones.
                Log.d(TAG,"HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", exception.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", exception.getIncentivioMessage());
            } catch (Exception exception) {
                // Any other exception thrown while building or sending the request is reported
                // with the fixed code "Exception Occurred." and the exception's message, which may
                // be null.
                Log.d(TAG,String.valueOf(exception.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code",
                        "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", exception.getMessage());
            }

        } else{

            // Missing request: the error is flagged with a fixed code and message, and no network
            // call is made.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code",
                    "Empty Request.");
            broadcastIntent.putExtra("incentivio_message",
                    "App Content Request is Empty");
        }

        // Reached after success, a caught failure or a missing request, so a receiver registered
        // for the chosen action should test is_error before reading a response key.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
