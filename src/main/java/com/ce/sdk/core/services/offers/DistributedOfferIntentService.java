/*
 * Fetches a single distributed offer or changes its status, chosen by the intent action, and
 * answers each operation with a local broadcast on its own action. onHandleIntent reads the
 * parcelable extra for the action and hands it to getDistributedOffer or
 * updateDistributionOfferStatus. Each helper builds its URL from the SDK base URL and API name,
 * calls the REST template, and fills either a response extra or the is_error, incentivio_code and
 * incentivio_message extras before broadcasting. A null request is reported as an error without a
 * network call.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferIntentService extends IntentService {

    // Action
    public static final String ACTION_GET_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.action.get_distributed_offer";
    /**
     * The two actions map one to one onto the two broadcasts and the two request extras below.
     */
    public static final String ACTION_UPDATE_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.action.update_distributed_offer";

    // Broadcast
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers.distributed_offer_retrieve";
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE = "com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve";

    // Extra Data
    public static final String EXTRA_DISTRIBUTED_OFFER_REQUEST = "distributed_offer_request_object";
    public static final String EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST = "distributed_offer_status_update_request_object";

    // Response Keys
    public static final String DISTRIBUTED_OFFER_RESPONSE_KEY = "distributed_offer_response";
    public static final String DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY = "distributed_offer_status_update_response";

    // Endpoint Urls
    public static final String DISTRIBUTED_OFFER_URL = "/distributedoffers/{distributedOfferId}?languagecode={languageCode}";
    /**
     * The offer URL is a template: RestTemplate fills {distributedOfferId} and {languageCode} from
     * the map built in getDistributedOffer. The status URL has no placeholders.
     */
    public static final String DISTRIBUTED_OFFER_UPDATE_STATUS_URL = "/changedistributedofferstatus";

    private static final String TAG = DistributedOfferIntentService.class.getSimpleName();

    public DistributedOfferIntentService() {
        super(DistributedOfferIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        // An action matching neither constant is ignored and no broadcast is sent.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_DISTRIBUTED_OFFER)) {
            DistributedOfferRequest distributedOfferRequest = intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_REQUEST);
            getDistributedOffer(distributedOfferRequest);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_DISTRIBUTED_OFFER)) {
            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest = intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST);
            updateDistributionOfferStatus(distributedOfferStatusUpdateRequest);
        }
    }

    /**
     * Posts the status change and reports only the HTTP status code, wrapped in an
     * OfferStatusUpdateResponse.
     */
    private void updateDistributionOfferStatus(DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest) {
        Intent intentDistributedOfferRsp = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE);
        if (distributedOfferStatusUpdateRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            String distributedOffersStatusUpdateUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_UPDATE_STATUS_URL;
            try {
                // The request object itself is the POST body, converted by the template's message
                // converters; the reply body is read as a string and only logged.
                ResponseEntity<String> httpResponse = restTemplate.postForEntity(distributedOffersStatusUpdateUrl, distributedOfferStatusUpdateRequest, String.class);
                Log.d(TAG, "Distributed Offer response entity : " + httpResponse);
                // A 200 reply, for example, becomes OfferStatusUpdateResponse(200); the receiver
                // sees the status of any reply that does not raise an exception.
                OfferStatusUpdateResponse response = new OfferStatusUpdateResponse(httpResponse.getStatusCode().value());
                Log.d(TAG, "Distributed Offer response : " + response);
                intentDistributedOfferRsp.putExtra(DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY, response);
            } catch (IncentivioRestClientException exception) {
                // Unlike the oauth services there is no fallback to the HTTP status here, so
                // incentivio_code and incentivio_message are null when the exception carries no
                // server code.
                Log.d(TAG, "HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                intentDistributedOfferRsp.putExtra("is_error", true);
                intentDistributedOfferRsp.putExtra("incentivio_code", exception.getIncentivioCode());
                intentDistributedOfferRsp.putExtra("incentivio_message", exception.getIncentivioMessage());
            } catch (Exception exception) {
                Log.d(TAG, String.valueOf(exception.getMessage()));
                intentDistributedOfferRsp.putExtra("is_error", true);
                intentDistributedOfferRsp.putExtra("incentivio_code", "Exception Occurred.");
                intentDistributedOfferRsp.putExtra("incentivio_message", exception.getMessage());
            }
        } else {
            // The null-request branch skips the network call but still reaches the shared
            // broadcast below.
            intentDistributedOfferRsp.putExtra("is_error", true);
            intentDistributedOfferRsp.putExtra("incentivio_code", "Empty Request.");
            intentDistributedOfferRsp.putExtra("incentivio_message", "App Content Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentDistributedOfferRsp);
    }

    /**
     * Fetches one offer by id in the requested language and broadcasts the converted
     * DistributedOfferResponse.
     */
    private void getDistributedOffer(DistributedOfferRequest distributedOfferRequest) {
        Intent intentDistributedOfferRsp = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER);
        DistributedOfferResponse distributedOfferResponse;
        if (distributedOfferRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // Keys must match the placeholder names in DISTRIBUTED_OFFER_URL; a placeholder with
            // no value makes expansion throw, which is reported through the generic catch.
            Map<String, String> uriVariables = new HashMap<>();
            uriVariables.put("distributedOfferId", distributedOfferRequest.getDistributedOfferID());
            uriVariables.put("languageCode", distributedOfferRequest.getLanguageCode());
            String distributedOfferUrl;
            distributedOfferUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_URL;
            try {
                // Expansion encodes the values into the template; an id of 42 and a language of en
                // give a URL ending /distributedoffers/42?languagecode=en.
                ResponseEntity<DistributedOfferResponse> httpResponse = restTemplate.getForEntity(distributedOfferUrl, DistributedOfferResponse.class, uriVariables);
                Log.d(TAG, "Distributed Offer response entity : " + httpResponse);
                // The body is null when the server returns none, and is then put as a null extra.
                distributedOfferResponse = httpResponse.getBody();
                Log.d(TAG, "Distributed Offer response : " + distributedOfferResponse);
                intentDistributedOfferRsp.putExtra(DISTRIBUTED_OFFER_RESPONSE_KEY, distributedOfferResponse);
            } catch (IncentivioRestClientException exception) {
                Log.d(TAG, "HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                intentDistributedOfferRsp.putExtra("is_error", true);
                intentDistributedOfferRsp.putExtra("incentivio_code", exception.getIncentivioCode());
                intentDistributedOfferRsp.putExtra("incentivio_message", exception.getIncentivioMessage());
            } catch (Exception exception) {
                // String.valueOf keeps the log call from receiving null when the exception has no
                // message.
                Log.d(TAG, String.valueOf(exception.getMessage()));
                intentDistributedOfferRsp.putExtra("is_error", true);
                intentDistributedOfferRsp.putExtra("incentivio_code", "Exception Occurred.");
                intentDistributedOfferRsp.putExtra("incentivio_message", exception.getMessage());
            }
        } else {
            intentDistributedOfferRsp.putExtra("is_error", true);
            intentDistributedOfferRsp.putExtra("incentivio_code", "Empty Request.");
            intentDistributedOfferRsp.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Every call of either helper ends in exactly one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentDistributedOfferRsp);
    }
}
