/*
 * Runs the in-app message calls for a user: list new or read messages a page at a time, fetch one
 * message's details, and set a message's status. onHandleIntent matches the action string, reads
 * the extras that branch needs and calls one handler. Each handler expands a URL template from the
 * SDKContext base URL, client id and request values, calls the server through the authenticated
 * RestTemplate, and puts either the response under "response" or "is_error" plus any server code
 * and message on a local broadcast. The status handler broadcasts only for deletions.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class MessagesIntentService extends IntentService {
    private static final String ACTION_BAZ = "com.incentivio.sdk.core.services.message.action.BAZ";
    private static final String ACTION_NEW = "com.incentivio.sdk.core.services.message.new";

    private static final String EXTRA_PARAM1 = "com.incentivio.sdk.core.services.message.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.incentivio.sdk.core.services.message.extra.PARAM2";

    private static final String TAG = MessagesIntentService.class.getSimpleName();

    public MessagesIntentService() {
        super("MessagesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is dropped without any broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            // Actions are compared ignoring case, and each one maps to a different reply action.
            if (action.equalsIgnoreCase("messages.new")){
                handleNewMessages((MessageRequest) intent.getParcelableExtra("messages"), "messages.new");
            } else if (action.equalsIgnoreCase("messages.mark.read") || action.equalsIgnoreCase("messages.mark.delete")){
                // In this branch "message.id" holds a parcelable status request, while the details
                // branch reads the same key as a string id.
                MessageStatusRequest data =(MessageStatusRequest) intent.getParcelableExtra("message.id");
                // The value under "message.merchant.id" is passed as messageId and fills the
                // {merchantId} path variable.
                String messageId = intent.getStringExtra("message.merchant.id");
                String userId = intent.getStringExtra("user.id");
                handleStatusUpdate(userId, messageId, data);
            }else if(action.equalsIgnoreCase("messages.details")){
                handleMessageDetails(intent.getStringExtra("message.id"));
            }else if(action.equalsIgnoreCase("messages.read")){
                handleReadMessage((MessageRequest) intent.getParcelableExtra("messages"), "messages.read");
            }
        }
    }

    /**
     * Lists unread messages, meaning those UNDELIVERED or DELIVERED, newest update first, and
     * broadcasts the MessageResponse on com.incentivio.sdk.core.messages.new.
     */
    private void handleNewMessages(MessageRequest messageRequest, String status) {
        // The request and its page are read here, outside the try, so both are required before any
        // call is made.
        Log.d(TAG, "New Msg request :page "+ messageRequest.getPage().getCurrentPage());
        Log.d(TAG, "New Msg request :count "+ messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // The status parameter repeats, so the server is asked for both states in one query.
        String url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";
        Intent i = new Intent();
        i.setAction("com.incentivio.sdk.core.messages.new");
        // Values fill the template by name; for example count 10 and page 2 give
        // ...?count=10&page=2&sortby=updatedDate....
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId", messageRequest.getUserId());
        params.put("count", String.valueOf(messageRequest.getPage().getCount()));
        params.put("page", String.valueOf(messageRequest.getPage().getCurrentPage()));
        try {
            ResponseEntity<MessageResponse> responseEntity = restTemplate.getForEntity(url, MessageResponse.class, params);
            Log.d(TAG, "New Msg response entity : " + responseEntity);
            List<String> cookies = responseEntity.getHeaders().get("Set-Cookie");
            MessageResponse response = responseEntity.getBody();
            Log.d(TAG, "MSG response : "+ response);
            i.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            i.putExtra("is_error", true);
            i.putExtra("incentivio_code", e.getIncentivioCode());
            i.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            i.putExtra("is_error", true);
        }
        // Sent on every outcome, success or failure.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MessagesIntentService.this);
        localBroadcastManager.sendBroadcast(i);
    }


    /**
     * Sends the new status with a PUT and broadcasts on com.incentivio.sdk.core.messages.status,
     * but only for deletions.
     */
    private void handleStatusUpdate(String userId, String messageId, MessageStatusRequest messageStatusRequest){
        // Both ids in this log line print the value that fills {merchantId}.
        Log.d(TAG, "Marking as "+messageStatusRequest.getStatus()+"  : message id=" + messageId + " merchantId =" + messageId);
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // The client id comes from SDKContext; the merchant and user ids come from the intent
        // extras.
        String url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId", userId);
        params.put("merchantId", messageId);
        Intent i = new Intent();
        i.setAction("com.incentivio.sdk.core.messages.status");
        try {
            HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

            // A PUT here returns no body, so success is judged only by the absence of an
            // exception.
            restTemplate.put(url, messageStatusRequest, params);

            // Success is reported as a fixed 200 rather than the server's actual status.
            MessageStatusUpdateResponse messageStatusUpdateResponse = new MessageStatusUpdateResponse(200);

            i.putExtra("response", messageStatusUpdateResponse);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            i.putExtra("is_error", true);
            i.putExtra("incentivio_code", e.getIncentivioCode());
            i.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            i.putExtra("is_error", true);
        }
        // Only a DELETED status, in any case, is broadcast; a read mark sends nothing on either
        // success or failure.
        if (messageStatusRequest.getStatus().equalsIgnoreCase("DELETED")) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MessagesIntentService.this);
            localBroadcastManager.sendBroadcast(i);
        }
    }

    /**
     * Fetches one message by id and broadcasts the MessageDetailResponse on
     * com.incentivio.sdk.core.messages.details.
     */
    private void handleMessageDetails(String messageId) {
        Log.d(TAG, "New Msg Detail request :ID "+ messageId);
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // Unlike the list calls, this path has no user segment and only two variables.
        String url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-connect-api/clients/{clientId}/messages/{messageId}";
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("messageId", messageId);
        Intent i = new Intent();
        i.setAction("com.incentivio.sdk.core.messages.details");
        try {
            ResponseEntity<MessageDetailResponse> responseEntity = restTemplate.getForEntity(url, MessageDetailResponse.class, params);
            Log.d(TAG, "New Msg response entity : " + responseEntity);
            List<String> cookies = responseEntity.getHeaders().get("Set-Cookie");
            MessageDetailResponse response = responseEntity.getBody();
            Log.d(TAG, "MSG response : "+ response);
            // The receiver finds the detail under the same "response" key that the list calls use
            // for their results.
            i.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            i.putExtra("is_error", true);
            i.putExtra("incentivio_code", e.getIncentivioCode());
            i.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            i.putExtra("is_error", true);
        }
        // Sent on every outcome.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MessagesIntentService.this);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Same paging flow as handleNewMessages, but only for messages already read, replying on
     * com.incentivio.sdk.core.messages.read.
     */
    private void handleReadMessage(MessageRequest messageRequest, String action){
        // As in handleNewMessages, the request and its page must be present before the try.
        Log.d(TAG, "read Msg request :page "+ messageRequest.getPage().getCurrentPage());
        Log.d(TAG, "read Msg request :count "+ messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // Differs from the new-message template only in asking for status READ.
        String url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";
        Intent i = new Intent();
        i.setAction("com.incentivio.sdk.core.messages.read");
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", SDKContext.getContextInstance().getClientId());
        params.put("userId", messageRequest.getUserId());
        params.put("count", String.valueOf(messageRequest.getPage().getCount()));
        params.put("page", String.valueOf(messageRequest.getPage().getCurrentPage()));
        try {
            ResponseEntity<MessageResponse> responseEntity = restTemplate.getForEntity(url, MessageResponse.class, params);
            Log.d(TAG, "Read Msg response entity : " + responseEntity);
            List<String> cookies = responseEntity.getHeaders().get("Set-Cookie");
            MessageResponse response = responseEntity.getBody();
            Log.d(TAG, "MSG response : "+ response);
            i.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            i.putExtra("is_error", true);
            i.putExtra("incentivio_code", e.getIncentivioCode());
            i.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            i.putExtra("is_error", true);
        }
        // Sent on every outcome, so the read list screen hears back even on error.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MessagesIntentService.this);
        localBroadcastManager.sendBroadcast(i);
    }

}
