/*
 * Redeems a distributed offer by posting the request object to one of two endpoints, picked by the
 * intent action, and reports the HTTP status code through one local broadcast on
 * BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM. Both actions read the same request extra and share
 * the same broadcast, so a receiver cannot tell from the reply which endpoint was used.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferRedeemIntentService extends IntentService {

    // Action
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE = "com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_code";
    /**
     * The action only selects the endpoint path; the body and reply handling are the same for
     * both.
     */
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID = "com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_id";

    // Broadcast
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM = "com.ce.sdk.core.services.offers.distributed_offer_redeem";

    // Extra Data
    public static final String EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST = "distributed_offer_redeem_request_object";
    public static final String EXTRA_DISTRIBUTED_OFFER_CODE = "distributed_offer_redeem_offer_code";
    public static final String EXTRA_DISTRIBUTED_OFFER_ID = "distributed_offer_redeem_offer_id";

    // Response Keys
    public static final String DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY = "redeem_distributed_offer_response";

    // Endpoint Urls
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL = "/processqrcode";
    /**
     * Appended to the SDK base URL and API name, giving a URL ending /redeemofferbyid for the
     * by-id action.
     */
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_ID_URL = "/redeemofferbyid";

    private static final String TAG = DistributedOfferRedeemIntentService.class.getSimpleName();

    public DistributedOfferRedeemIntentService() {
        super(DistributedOfferRedeemIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        Intent intentDistributedOfferRedeemRsp = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM);
        // The request is read before the action is checked, so a missing extra yields the
        // empty-request error for either action.
        DistributedOfferRedeemRequest distributedOfferRedeemRequest = intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST);
        if (distributedOfferRedeemRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            String distributedOfferRedeemUrl = null;
            // Actions are compared ignoring case.
            if (intent.getAction().equalsIgnoreCase(ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID)) {
                distributedOfferRedeemUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_REDEEM_BY_ID_URL;
            } else if (intent.getAction().equalsIgnoreCase(ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE)) {
                distributedOfferRedeemUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL;
            }
            try {
                // The request object is the POST body, converted by the template's message
                // converters; the reply body is only logged.
                ResponseEntity<String> httpResponse = restTemplate.postForEntity(distributedOfferRedeemUrl, distributedOfferRedeemRequest, String.class);
                Log.d(TAG, "Distributed Offer redeem response entity : " + httpResponse);
                // Only the status code is kept; a 200 reply is broadcast as
                // OfferStatusUpdateResponse(200) under DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY.
                OfferStatusUpdateResponse response = new OfferStatusUpdateResponse(httpResponse.getStatusCode().value());
                Log.d(TAG, "Distributed Offer redeem response : " + response);
                intentDistributedOfferRedeemRsp.putExtra(DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY, response);
            } catch (IncentivioRestClientException exception) {
                Log.d(TAG, "HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                intentDistributedOfferRedeemRsp.putExtra("is_error", true);
                // The server's code and message are copied as they are, with no HTTP status
                // fallback, so both can be null.
                intentDistributedOfferRedeemRsp.putExtra("incentivio_code", exception.getIncentivioCode());
                intentDistributedOfferRedeemRsp.putExtra("incentivio_message", exception.getIncentivioMessage());
            } catch (Exception exception) {
                Log.d(TAG, String.valueOf(exception.getMessage()));
                // Any other failure reports a fixed code plus the exception message, which may be
                // null.
                intentDistributedOfferRedeemRsp.putExtra("is_error", true);
                intentDistributedOfferRedeemRsp.putExtra("incentivio_code", "Exception Occurred.");
                intentDistributedOfferRedeemRsp.putExtra("incentivio_message", exception.getMessage());
            }
        } else {
            intentDistributedOfferRedeemRsp.putExtra("is_error", true);
            intentDistributedOfferRedeemRsp.putExtra("incentivio_code", "Empty Request.");
            intentDistributedOfferRedeemRsp.putExtra("incentivio_message", "Distributed Offer Redeem Request is Empty");
        }
        // One broadcast is sent on every path, including the empty-request branch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentDistributedOfferRedeemRsp);
    }
}
