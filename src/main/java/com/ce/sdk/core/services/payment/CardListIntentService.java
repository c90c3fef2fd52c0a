/*
 * Fetches the list of stored payment instruments with an authenticated GET. It puts the
 * deserialized CardListResponse into a local broadcast with action
 * com.ce.sdk.domain.payment.broadcast_card_list. On failure it sets is_error instead, adding the
 * server code and message when the REST client raised IncentivioRestClientException.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CardListIntentService extends IntentService {

    private static final String TAG = CardListIntentService.class.getSimpleName();


    /**
     * The name only labels the worker thread; the no-argument constructor below uses the class's
     * simple name.
     */
    public CardListIntentService(String name) {
        super(name);
    }

    public CardListIntentService() {
        super(CardListIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Card List service started");
        Intent responseIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_list");

        // The URL is built before the try, so error handling covers only the request and the
        // parsing.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
        Log.d(TAG, "Card list url : " + url);

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            ResponseEntity<CardListResponse> responseEntity = restTemplate
                    .getForEntity(url, CardListResponse.class, new HashMap<String, String>());

            Log.d(TAG, "Card List response entity : " + responseEntity);

            CardListResponse cardListResponse = responseEntity.getBody();
            Log.d(TAG, "Card List response : " + cardListResponse);

            // A null body is put as is. Receivers then get neither a list nor is_error and must
            // check for null themselves.
            responseIntent.putExtra("card_list_response", cardListResponse);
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
        // The broadcast goes out on success and on both error paths alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
