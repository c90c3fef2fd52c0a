/*
 * Fetches one distributed message, or posts a status change for one, on the service's worker
 * thread, and reports the outcome through an in-process broadcast. onHandleIntent reads the action
 * and the parcelable request extra and passes it to one of two private handlers. Each handler
 * builds the reply intent first, fills it with either the response object or the error extras
 * (is_error, incentivio_code, incentivio_message), and sends it last. Request URLs are the
 * SDKContext base URL, then the base API name, then a path constant from this class.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService for fetching distributed messages
 */
public class DistributedMessageIntentService extends IntentService {
    /**
     * Action matched, ignoring case, to fetch one message; the caller puts the request under
     * EXTRA_DISTRIBUTED_MESSAGE_REQUEST and listens for BROADCAST_ACTION_DISTRIBUTED_MESSAGE,
     * where a success carries DISTRIBUTED_MESSAGE_RESPONSE_KEY.
     */
    public static final String ACTION_GET_DISTRIBUTED_MESSAGE =
            "com.ce.sdk.core.services.messages.action.get_distributed_message";
    public static final String EXTRA_DISTRIBUTED_MESSAGE_REQUEST =
            "distributed_message_request_object";
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE =
            "com.ce.sdk.core.services.messages.distributed_message_retrieve";
    public static final String DISTRIBUTED_MESSAGE_RESPONSE_KEY =
            "distributed_message_response";
    private static final String TAG = DistributedMessageIntentService.class.getSimpleName();

    /**
     * Both placeholders are filled by name from the map built in getDistributedMessage; for
     * example id 42 and code en expand to /distributedmessages/42?languagecode=en.
     */
    public static final String DISTRIBUTED_MESSAGE_URL = "/distributedmessages/{distributedMessageId}?languagecode={languageCode}";
    /**
     * Action for a status change; its request goes under
     * EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST and its reply arrives on
     * BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE under
     * DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY.
     */
    public static final String ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS =
            "com.ce.sdk.core.services.messages.action.update_distributed_message_status";
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE =
            "com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve";
    public static final String EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST =
            "distributed_message_status_update_request_object";
    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY =
            "distributed_message_status_update_response";
    /**
     * Has no placeholders because the request object travels as the POST body.
     */
    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL = "/changedistributedmessagestatus";


    public DistributedMessageIntentService() {
        super(DistributedMessageIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        // An action matching neither constant does nothing, so no broadcast is sent for it.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_DISTRIBUTED_MESSAGE)) {
            DistributedMessageRequest distributedMessageRequest = intent.getParcelableExtra(EXTRA_DISTRIBUTED_MESSAGE_REQUEST);
            getDistributedMessage(distributedMessageRequest);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS)) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest =
                    intent.getParcelableExtra(EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST);
            updateDistributionMessageStatus(distributedMessageStatusUpdateRequest);
        }
    }

    /**
     * Posts the status change and broadcasts a MessageStatusUpdateResponse built from the HTTP
     * status, or the error extras on any failure.
     */
    private void updateDistributionMessageStatus(DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest) {
        Intent callingIntent = new Intent();
        callingIntent.setAction(BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE);
        // A null request skips the network call but still broadcasts, so a listener always hears
        // back for this action.
        if (distributedMessageStatusUpdateRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            try {
                // The body is read as plain text and then ignored; only the status code of the
                // reply is kept.
                ResponseEntity responseEntity = restTemplate.postForEntity(
                        SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL,
                        distributedMessageStatusUpdateRequest,
                        String.class);

                Log.d(TAG, "Distributed Message response entity : " + responseEntity);
                // Only the numeric status is passed on, for example 200 for a plain success.
                MessageStatusUpdateResponse distributedMessageStatusUpdateResponse =
                        new MessageStatusUpdateResponse(responseEntity.getStatusCode().value());
                Log.d(TAG, "Distributed Message response : " + distributedMessageStatusUpdateResponse);
                callingIntent.putExtra(DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY, distributedMessageStatusUpdateResponse);
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                callingIntent.putExtra("is_error", true);
                callingIntent.putExtra("incentivio_code", e.getIncentivioCode());
                callingIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                callingIntent.putExtra("is_error", true);
                callingIntent.putExtra("incentivio_code", "Exception Occurred.");
                callingIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // Uses the same three keys as a failed call, so a receiver can treat an empty request
            // like any other error.
            callingIntent.putExtra("is_error", true);
            callingIntent.putExtra("incentivio_code", "Empty Request.");
            callingIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        // Reached on every path; the local manager delivers only to receivers registered in this
        // app process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DistributedMessageIntentService.this);
        localBroadcastManager.sendBroadcast(callingIntent);
    }

    /**
     * Fetches the message by id and language and broadcasts the parsed DistributedMessageResponse,
     * or the error extras.
     */
    private void getDistributedMessage(DistributedMessageRequest distributedMessageRequest) {
        Intent callingIntent = new Intent();
        callingIntent.setAction(BROADCAST_ACTION_DISTRIBUTED_MESSAGE);
        if (distributedMessageRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // The keys must match the placeholder names in DISTRIBUTED_MESSAGE_URL exactly,
            // because the template expands variables by name.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("distributedMessageId", distributedMessageRequest.getDistributedMessageID());
            parameters.put("languageCode", distributedMessageRequest.getLanguageCode());

            try {
                ResponseEntity<DistributedMessageResponse> responseEntity = restTemplate.getForEntity(
                        SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() +  DISTRIBUTED_MESSAGE_URL,
                        DistributedMessageResponse.class,
                        parameters);

                Log.d(TAG, "Distributed Message response entity : " + responseEntity);
                // The JSON body is converted into DistributedMessageResponse by the template's
                // message converters and sent on as the extra.
                DistributedMessageResponse distributedMessageResponse = responseEntity.getBody();
                Log.d(TAG, "Distributed Message response : " + distributedMessageResponse);
                callingIntent.putExtra(DISTRIBUTED_MESSAGE_RESPONSE_KEY, distributedMessageResponse);
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                callingIntent.putExtra("is_error", true);
                callingIntent.putExtra("incentivio_code", e.getIncentivioCode());
                callingIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                callingIntent.putExtra("is_error", true);
                callingIntent.putExtra("incentivio_code", "Exception Occurred.");
                callingIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            callingIntent.putExtra("is_error", true);
            callingIntent.putExtra("incentivio_code", "Empty Request.");
            callingIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DistributedMessageIntentService.this);
        localBroadcastManager.sendBroadcast(callingIntent);
    }


}
