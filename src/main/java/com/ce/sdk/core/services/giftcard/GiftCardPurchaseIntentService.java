/*
 * Runs on the IntentService worker thread, one intent at a time: it reads the parcelled request,
 * picks the endpoint from its fields, posts the request as JSON with the client id header, and
 * puts either the GiftCardResponse body or error extras on a reply intent. Receivers tell the
 * outcomes apart by the is_error extra, which only failures set.
 */
package com.ce.sdk.core.services.giftcard;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.BroadcastKeys;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Sends a GiftCardPurchaseRequest and always ends with one local broadcast on purchase. A request
 * with a card identifier adds value to that card, one with an amount buys a new e-gift card, and
 * one with neither adds an existing card.
 */
public class GiftCardPurchaseIntentService extends IntentService {

    private static final String TAG = GiftCardPurchaseIntentService.class.getSimpleName();

    /**
     * The literal key GiftCardPurchaseService puts the request under.
     */
    public static final String EXTRA_KEY_REQ_OBJ = "EXTRA_KEY_REQ_OBJ";

    public GiftCardPurchaseIntentService() {
        super(GiftCardPurchaseIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Gift card purchase service started");
        // The reply is built before the try so success and both failure paths share one action and
        // one broadcast.
        final Intent responseIntent = new Intent().setAction(Constants.BROADCAST_ACTION_PURCHASE_GIFT_CARD);

        try {
            // A missing request throws below and is reported as is_error with no code.
            final GiftCardPurchaseRequest request = intent.getParcelableExtra(EXTRA_KEY_REQ_OBJ);
            String path;
            // The checks run in this order, so a request with both a card identifier and an amount
            // goes to the add-value endpoint, not to purchase.
            if (request.getCardIdentifier() != null) {
                path = Constants.GIFT_CARD_ADD_VALUE_URL;
            } else if (request.getAmount() != null) {
                path = Constants.GIFT_CARD_PURCHASE_URL;
            } else {
                path = Constants.GIFT_CARD_ADD_EXISTING_URL;
            }
            String url = SDKContext.getContextInstance().getBaseUrl() + path;
            Log.d(TAG, "Gift card purchase url : " + url);

            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // Marks the posted body as JSON, matching the Accept header the reply is read with.
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // The client id comes from SDKContext, so the application must set it before starting
            // this service.
            requestHeaders.set("CLIENTID", SDKContext.getContextInstance().getClientId());

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            ResponseEntity<GiftCardResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST,
                    new HttpEntity<GiftCardPurchaseRequest>(request, requestHeaders), GiftCardResponse.class);
            Log.d(TAG, "Gift card purchase response entity : " + responseEntity);

            responseIntent.putExtra(BroadcastKeys.GIFT_CARD_RESPONSE_KEY, responseEntity.getBody());
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Gift card purchase error : " + e.getMessage());
            responseIntent.putExtra("is_error", true);
        }
        // Sent after the try so each handled intent yields exactly one broadcast; a local
        // broadcast reaches receivers in this process only.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
