/*
 * Fetches paged app content, app offers or app messages with an authenticated GET and reports the
 * outcome through a local broadcast. An int request-type extra picks both the endpoint and the
 * broadcast action. The AppContentRequest parcelable extra supplies the page number, page size and
 * language code as URL template variables. A boolean extra can narrow offers to loyalty offers.
 * Results, server errors, other caught exceptions and a missing request all end in one broadcast
 * sent at the end of onHandleIntent.
 */
package com.ce.sdk.core.services.appcontent;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 *
 * This intentservice will retrieve different types of application content from the server
 * 1. Application content
 * 2. Messages
 * 3. Offer
 * 4. Loyalty offers
 */
public class AppContentIntentService extends IntentService {

    private static final String TAG = AppContentIntentService.class.getSimpleName();

    /**
     * Query templates whose {page}, {count} and {languageCode} placeholders are filled from
     * urlVariables; with page 2, count 10 and language code en, APP_CONTENT_URL becomes
     * /appcontent?page=2&count=10&languagecode=en.
     */
    public static final String APP_CONTENT_URL =
            "/appcontent?page={page}&count={count}&languagecode={languageCode}";
    public static final String APP_OFFERS_URL =
            "/appoffers?page={page}&count={count}&languagecode={languageCode}";
    public static final String APP_MESSAGES_URL =
            "/appmessages?page={page}&count={count}&languagecode={languageCode}";

    /**
     * Keys of the extras read from the incoming intent: the request type int, the request
     * parcelable and the loyalty flag.
     */
    public static final String EXTRA_REQUEST_TYPE = "app_request_type";
    public static final String EXTRA_APP_CONTENT_REQUEST = "app_content_request_object";
    public static final String EXTRA_APP_CONTENT_LOYALTY_OFFER = "app_content_loyalty_offer_key";

    public static final String APP_CONTENT_RESPONSE_KEY = "app_content_response";
    public static final String APP_OFFERS_RESPONSE_KEY = "app_offers_response";
    public static final String APP_MESSAGES_RESPONSE_KEY = "app_messages_response";

    /**
     * broadcast action for app content
     */
    public static final String BROADCAST_ACTION_APP_CONTENT =
            "com.ce.sdk.core.app.content.app_content_retrieve";
    /**
     * broadcast action for app offers
     */
    public static final String BROADCAST_ACTION_APP_OFFERS =
            "com.ce.sdk.core.app.content.app_offers_retrieve";
    /**
     * broadcast action for app messages
     */
    public static final String BROADCAST_ACTION_APP_MESSAGES =
            "com.ce.sdk.core.app.content.app_messages_retrieve";

    /**
     * Values for EXTRA_REQUEST_TYPE; any other value matches no branch, so the broadcast gets no
     * action and no response extra.
     */
    public static final int REQUEST_TYPE_APP_CONTENT = 1;
    public static final int REQUEST_TYPE_APP_OFFERS = 2;
    public static final int REQUEST_TYPE_APP_MESSAGES = 3;

    public AppContentIntentService() {
        super(AppContentIntentService.class.getSimpleName());
    }

    /**
     * Runs once per queued intent on the service's worker thread; extras are read straight from
     * the intent, which must therefore be non-null.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG,"App Content Intent service started.");
        final int requestType, defaultRequestType = REQUEST_TYPE_APP_CONTENT;
        final boolean isLoyalty;

        // A missing request-type extra defaults to REQUEST_TYPE_APP_CONTENT, so callers that send
        // only a request object get app content.
        requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, defaultRequestType);

        isLoyalty = intent.getBooleanExtra(EXTRA_APP_CONTENT_LOYALTY_OFFER,
                false);

        Intent broadcastIntent = new Intent();

        if (requestType == REQUEST_TYPE_APP_CONTENT) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_CONTENT);
        } else if (requestType == REQUEST_TYPE_APP_MESSAGES) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_MESSAGES);
        } else if (requestType == REQUEST_TYPE_APP_OFFERS) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_OFFERS);
        }

        AppContentRequest appContentRequest =
                intent.getParcelableExtra(EXTRA_APP_CONTENT_REQUEST);

        if(appContentRequest != null){
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, Object> urlVariables = new HashMap<>();
            urlVariables.put("clientId", SDKContext.getContextInstance().getClientId());
            // clientId and userId come from the SDK context and only take effect if the joined
            // base URL and API name contain matching placeholders, since the path templates here
            // do not.
            urlVariables.put("userId", SDKContext.getContextInstance().getAccountID());

            try {
                // Read inside the try, so if getPage() returns null the resulting
                // NullPointerException is reported through the generic catch as "Exception
                // Occurred." rather than ending the service call.
                urlVariables.put("page", appContentRequest.getPage().getCurrentPage());
                urlVariables.put("count", appContentRequest.getPage().getCount());
                urlVariables.put("languageCode", appContentRequest.getLanguageCode());
                // Each branch joins baseUrl, baseApiName and its template, issues a GET, and puts
                // the body under its own response key.
                if (requestType == REQUEST_TYPE_APP_CONTENT) {

                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(APP_CONTENT_URL);
                    final String url = sb.toString();
                    ResponseEntity<AppContentResponse> responseEntity =
                            restTemplate.getForEntity(url, AppContentResponse.class, urlVariables);
                    Log.d(TAG,"App Content response entity : " + responseEntity);
                    AppContentResponse appContentResponse = responseEntity.getBody();
                    Log.d(TAG,"App content response : " + appContentResponse);
                    broadcastIntent.putExtra(APP_CONTENT_RESPONSE_KEY, appContentResponse);

                } else if (requestType == REQUEST_TYPE_APP_MESSAGES) {

                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(APP_MESSAGES_URL);
                    final String url = sb.toString();
                    ResponseEntity<AppMessagesResponse> responseEntity =
                            restTemplate.getForEntity(url, AppMessagesResponse.class, urlVariables);
                    Log.d(TAG,"App messages response entity : " + responseEntity);
                    AppMessagesResponse appMessagesResponse = responseEntity.getBody();
                    Log.d(TAG,"App messages response : " + appMessagesResponse);
                    broadcastIntent.putExtra(APP_MESSAGES_RESPONSE_KEY, appMessagesResponse);

                } else if (requestType == REQUEST_TYPE_APP_OFFERS) {

                    StringBuilder sb = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
                    sb.append(SDKContext.getContextInstance().getBaseApiName());
                    sb.append(APP_OFFERS_URL);
                    String url = sb.toString();
                    // Appended to the unexpanded template, so with loyalty set the offers URL ends
                    // in &languagecode={languageCode}&loyalty=true before RestTemplate fills the
                    // placeholders.
                    if (isLoyalty == true) {
                        url = url + "&loyalty=true";
                    }
                    // Offers reuse the AppContentResponse type and only its offer list is
                    // broadcast; a response without a body fails at getOfferList and falls into
                    // the generic catch.
                    ResponseEntity<AppContentResponse> responseEntity =
                            restTemplate.getForEntity(url, AppContentResponse.class, urlVariables);
                    Log.d(TAG,"App offers response entity : " + responseEntity);
                    AppContentResponse appOffersResponse = responseEntity.getBody();
                    Log.d(TAG,"App offers response : " + appOffersResponse);
                    broadcastIntent.putExtra(APP_OFFERS_RESPONSE_KEY,
                            appOffersResponse.getOfferList());

                }
            } catch (IncentivioRestClientException exception) {
                // Server-reported failure: its code and message are forwarded for the receiver to
                // display.
                Log.d(TAG,"HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", exception.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", exception.getIncentivioMessage());
            } catch (Exception exception) {
                // Other exceptions get the fixed code "Exception Occurred." and the exception's
                // message, which may be null.
                Log.d(TAG,String.valueOf(exception.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code",
                        "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", exception.getMessage());
            }

        } else {

            // No request object: the error is flagged with a fixed code and message, and no call
            // is made.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code",
                    "Empty Request.");
            broadcastIntent.putExtra("incentivio_message",
                    "App Content Request is Empty");
        }

        // Sent after success, a caught failure or a missing request, so receivers should test
        // is_error before reading APP_CONTENT_RESPONSE_KEY, APP_OFFERS_RESPONSE_KEY or
        // APP_MESSAGES_RESPONSE_KEY.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
