/*
 * Saves a credit card on the worker thread of the IntentService. The card arrives as a parcelable
 * extra. If the card has no payment instrument id, it is created by a POST to the
 * paymentinstruments endpoint. If it has an id, it is updated by a PUT to that instrument's URL.
 * Every outcome goes back in one local broadcast with action
 * com.ce.sdk.domain.payment.broadcast_card_add: success sets card_add_response, and failure sets
 * is_error plus any server code and message.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AddCardIntentService extends IntentService {

    private static final String TAG = AddCardIntentService.class.getSimpleName();

    /**
     * Key of the incoming extra that holds the CreditCard parcelable; the service reads nothing
     * else from the intent.
     */
    public static final String EXTRA_GET_ADD_CARD_REQ_OBJ = "get_add_card_request_object";

    public AddCardIntentService() {
        super(AddCardIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Card add service started");

        // If the extra is missing, creditCard is null. The id check inside the try then throws,
        // and the generic catch reports is_error instead of the service stopping.
        final CreditCard creditCard = intent.getParcelableExtra(EXTRA_GET_ADD_CARD_REQ_OBJ);
        final Intent responseIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_add");

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // A null id selects create; any non-null id, even an empty string, selects update.
            if (creditCard.getPaymentInstrumentId() == null) {
                String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
                Log.d(TAG, "Card add url : " + url);

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                HttpEntity<CreditCard> entity = new HttpEntity<CreditCard>(creditCard, requestHeaders);
                // The empty map supplies URI variables, but this URL has no placeholders.
                ResponseEntity<String> response = restTemplate.postForEntity(url, entity, String.class, new HashMap());
                // Only exactly 200 counts as success. A 201 that the template lets through, for
                // example, is reported as card_add_response false without is_error.
                if (response.getStatusCode() == HttpStatus.OK) {
                    responseIntent.putExtra("card_add_response", true);
                } else {
                    responseIntent.putExtra("card_add_response", false);
                }
            } else {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
                Log.d(TAG, "Card edit url : " + url);

                Map vars = new HashMap<String, String>();
                vars.put("paymentinstrumentid", creditCard.getPaymentInstrumentId());
                // PUT returns nothing to inspect, so the update counts as successful whenever the
                // call does not throw.
                restTemplate.put(url, creditCard, vars);
                responseIntent.putExtra("card_add_response", true);
            }
        } catch (IncentivioRestClientException e) {
            // This exception carries the server's own code and message, which are forwarded so the
            // receiver can show them.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            responseIntent.putExtra("is_error", true);
        }
        // Every path reaches this line, so each request gets exactly one reply broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
