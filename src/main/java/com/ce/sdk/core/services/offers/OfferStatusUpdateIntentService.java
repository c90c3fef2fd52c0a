/*
 * Sends an offer status change with a PUT to the offers API for the SDK's client id and broadcasts
 * the result along with the requested redeem status. The request is read from the
 * offersRequestObject extra. Success is inferred from the PUT returning normally, since put yields
 * no reply.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public class OfferStatusUpdateIntentService extends IntentService {

    private static final String TAG = OfferStatusUpdateIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public OfferStatusUpdateIntentService() {
        super(OfferStatusUpdateIntentService.class.getSimpleName());
    }

    /**
     * Lets a subclass give its own worker thread name.
     */
    public OfferStatusUpdateIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Offers status update service started");
        // Read by a literal key, not a shared constant, so the sender must use exactly this
        // string.
        OfferStatusUpdateRequest offersStatusUpdateRequest = intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG, "Offers status update request : " + offersStatusUpdateRequest);
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        Map<String, String> uriVariables = new HashMap<>();
        uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());
        // Unlike the other services this URL skips getBaseApiName and uses a fixed API path;
        // {clientId} is filled from uriVariables when put expands it.
        String offerUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";
        Intent intentUserAccountKitRsp = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_offer_status_update");
        // The save, redeem and delete services share the action and tell their replies apart by
        // the status asked for.
        intentUserAccountKitRsp.putExtra("redeem_status", offersStatusUpdateRequest.getRedeemStatus());
        Log.d(TAG, "offers status update url : " + offerUrl);
        try {
            // RestTemplate.put returns nothing, so reaching the next line is the only success
            // signal.
            restTemplate.put(offerUrl, offersStatusUpdateRequest, uriVariables);
            // HttpStatus.OK.value() is 200, so every success reports 200 whatever non-error code
            // the server sent.
            intentUserAccountKitRsp.putExtra("offer_response", new OfferStatusUpdateResponse(HttpStatus.OK.value()));
        } catch (IncentivioRestClientException incentivioException) {
            Log.d(TAG, "HttpStatus : " + incentivioException.getHttpStatusCode() + " incentivio code : " + incentivioException.getIncentivioCode());
            intentUserAccountKitRsp.putExtra("is_error", true);
            intentUserAccountKitRsp.putExtra("incentivio_code", incentivioException.getIncentivioCode());
            intentUserAccountKitRsp.putExtra("incentivio_message", incentivioException.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // The generic path sets only is_error, with no code or message, so receivers find
            // those extras absent.
            intentUserAccountKitRsp.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUserAccountKitRsp);
    }
}
