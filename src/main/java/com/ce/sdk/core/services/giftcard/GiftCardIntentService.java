package com.ce.sdk.core.services.giftcard;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.BroadcastKeys;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches the user's gift card, the one named by extra_key_card_id or the default one when the
 * extra is null, and always ends with one local broadcast on check_my_card.
 */
public class GiftCardIntentService extends IntentService {

    private static final String TAG = GiftCardIntentService.class.getSimpleName();

    public static final String EXTRA_KEY_CARD_ID = "extra_key_card_id";

    public GiftCardIntentService() {
        super(GiftCardIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Gift card service started");
        // The intent is built before the try, so the single broadcast at the end goes out on
        // success and on every failure.
        final Intent responseIntent = new Intent().setAction(Constants.BROADCAST_ACTION_GET_GIFT_CARD);

        try {
            // A null intent throws here and is reported as is_error.
            String cardId = intent.getStringExtra(EXTRA_KEY_CARD_ID);
            // GIFT_CARD_URL ends with "cardIdentifier=". The id goes in as a template variable,
            // so a null id is sent as an empty value rather than as "null".
            String url = SDKContext.getContextInstance().getBaseUrl() + Constants.GIFT_CARD_URL + "{cardIdentifier}";
            Log.d(TAG, "Gift card url : " + url);
            Map<String, String> vars = new HashMap<>();
            // RestTemplate expands and encodes the variable, so characters in an id cannot change
            // the path or the query.
            vars.put("cardIdentifier", cardId != null ? cardId : "");

            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.set("CLIENTID", SDKContext.getContextInstance().getClientId());

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            ResponseEntity<GiftCardResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    new HttpEntity<Object>(requestHeaders), GiftCardResponse.class, vars);
            Log.d(TAG, "Gift card response entity : " + responseEntity);

            // The body may be null on an empty response; the listener then gets null.
            responseIntent.putExtra(BroadcastKeys.GIFT_CARD_RESPONSE_KEY, responseEntity.getBody());
        } catch (IncentivioRestClientException e) {
            // Caught ahead of the general case so the server's code and message reach the
            // listener.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            // is_error is set only on failure, so listeners read it with a default of false.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Gift card error : " + e.getMessage());
            responseIntent.putExtra("is_error", true);
        }
        // A local broadcast, so only receivers in this process get the response.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
