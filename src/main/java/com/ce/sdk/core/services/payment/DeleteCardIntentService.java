/*
 * Deletes one payment instrument by id with an authenticated DELETE. It then sends a local
 * broadcast with action com.ce.sdk.domain.payment.broadcast_card_delete, carrying
 * card_delete_response true on success or is_error with any server code and message.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class DeleteCardIntentService extends IntentService {

    private static final String TAG = DeleteCardIntentService.class.getSimpleName();

    public static final String EXTRA_GET_DELETE_CARD_REQ_OBJ = "get_delete_card_request_object";

    public DeleteCardIntentService() {
        super(DeleteCardIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Card delete service started");

        // The extra carries only the instrument id as a String, not a request object.
        final String paymentInstrumentId = intent.getStringExtra(EXTRA_GET_DELETE_CARD_REQ_OBJ);
        final Intent responseIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_delete");

            String url = SDKContext.getContextInstance().getBaseUrl()
                    + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
            Log.d(TAG, "Card delete url : " + url);

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map vars = new HashMap<String, String>();
            // The {paymentinstrumentid} placeholder is filled from this map: id 42 gives
            // .../paymentinstruments/42.
            vars.put("paymentinstrumentid", paymentInstrumentId);
            // DELETE returns nothing, so success is assumed whenever this call does not throw.
            restTemplate.delete(url, vars);
            responseIntent.putExtra("card_delete_response", true);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            responseIntent.putExtra("is_error", true);
        }
        // One broadcast per request, whatever the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
