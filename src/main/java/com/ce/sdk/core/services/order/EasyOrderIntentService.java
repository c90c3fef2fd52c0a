/*
 * Looks up a preset order configuration by short code and broadcasts the PresetOrderConfig or an
 * error. The PreConfigOrderRequest extra supplies the short code and language code for the URL.
 * The client id from the SDK context goes in a clientId header. The GET goes through exchange so
 * that header can be attached, and every path, including a missing request extra, ends with one
 * broadcast on the easy-order action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class EasyOrderIntentService extends IntentService {
    /**
     * Extra key for the PreConfigOrderRequest; only this key is checked before the request is
     * built.
     */
    public static final String PRESET_ORDER_KEY = "preset_order_key";
    /**
     * Used only as the URI variable name, so it must equal the {code} placeholder.
     */
    public static final String SHORT_CODE_KEY = "code";

    public EasyOrderIntentService() {
        // The worker thread name is a literal, so renaming the class leaves it unchanged.
        super("EasyOrderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.easy");
        if (intent.getExtras() != null && intent.getExtras().containsKey(PRESET_ORDER_KEY)) {

            PreConfigOrderRequest request = (PreConfigOrderRequest) intent.getExtras().getParcelable(PRESET_ORDER_KEY);

            String clientID = SDKContext.getContextInstance().getClientId();

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            ResponseEntity<PresetOrderConfig> responseEntity;

            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName()
                    + "/presetorder/{code}?languagecode={languageCode}";
            Map<String, String> uriVariables = new HashMap<>();
            uriVariables.put(SHORT_CODE_KEY, request.getShortCode());
            // The language code comes from the request, not from the SDK context as in the create
            // and add-item services.
            uriVariables.put("languageCode", request.getLanguageCode());

            HttpHeaders headers = new HttpHeaders();
            headers.set("clientId", clientID);

            // The entity has no body; it only carries the clientId header, which getForEntity
            // cannot send.
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
            try {

                // An example short code "abc" gives .../presetorder/abc?languagecode= followed by
                // the request's language code.
                responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PresetOrderConfig.class, uriVariables);
                Log.d(ViewOrderIntentService.class.getSimpleName(), responseEntity.toString());

                broadcastIntent.putExtra("response", responseEntity.getBody());


            } catch (IncentivioRestClientException e) {

                // Server errors pass on the exception's own code and message.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                // Other failures put their message text under both error keys.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("exception", e.getMessage());
                broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
            }

        } else {

            // Without the request extra no call is made, and the error texts come from string
            // resources.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
