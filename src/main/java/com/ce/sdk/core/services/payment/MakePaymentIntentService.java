/*
 * Pays for an order by POSTing a MakePaymentRequest to orders/{order_id}/makepayment. It sends an
 * inc-user-language header and picks the authenticated template only when SDKContext holds an
 * access token. Both extras, the request and the order id, must be present, or a bad-request error
 * is broadcast without any network call. The reply action and extra keys match
 * MakeGuestPaymentIntentService. Server errors are reported under incentivio_code and
 * incentivio_message, and other failures under exception and exception_code.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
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

public class MakePaymentIntentService extends IntentService {

    /**
     * Log lines from this service appear under InitPaymentIntentService's simple name.
     */
    private static final String TAG = InitPaymentIntentService.class.getSimpleName();
    /**
     * Shared with MakeGuestPaymentIntentService, so replies from both arrive on the same action.
     */
    public static final String BROADCAST_ACTION_MAKE_PAYMENT = "com.incentivio.sdk.services.payment.make_payment";
    public static final String EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ =  "make_order_payment_request_object";
    public static final String EXTRA_KEY_MAKE_PAYMENT_RESPONSE = "make_order_payment_response_object";
    public static final String EXTRA_KEY_ORDER_ID = "make_order_payment_extra_order_id";
    /**
     * Optional extra; if it is absent, the language falls back to EN.
     */
    public static final String EXTRA_KEY_LANGUAGE = "make_order_payment_extra_language";

    public static final String MAKE_PAYMENT_URL = "/orders/{order_id}/makepayment";

    public MakePaymentIntentService() {
        super(MakePaymentIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Intent responseIntent = new Intent().setAction(BROADCAST_ACTION_MAKE_PAYMENT);
        // Parse Requests from intent.
        if (intent.getExtras() != null &&
                intent.getExtras().containsKey(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ) &&
                intent.getExtras().containsKey(EXTRA_KEY_ORDER_ID)) {
            // containsKey guarantees presence only; the cast assumes the extra is a
            // MakePaymentRequest.
            MakePaymentRequest makePaymentRequest = (MakePaymentRequest) intent.getExtras()
                    .get(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ);
            String orderId = intent.getExtras().getString(EXTRA_KEY_ORDER_ID);
            String language = intent.getExtras().getString(EXTRA_KEY_LANGUAGE);
            // Null and empty both fall back: no extra, or an empty string, sends EN, while FR is
            // sent unchanged.
            if(language == null || language.isEmpty()) {
                language = "EN";
            }
            // Create URL
            String url =
                    SDKContext.getContextInstance().getBaseUrl() +
                            SDKContext.getContextInstance()
                                    .getBaseApiName() + MAKE_PAYMENT_URL;
            Log.d(TAG, "Make Payment URL:" + url);
            Map vars = new HashMap<String, String>();
            // Order id 17 expands the URL to .../orders/17/makepayment.
            vars.put("order_id", orderId);
            // Add the required headers for API request.
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // Every request carries this header, including the EN default.
            requestHeaders.set("inc-user-language", language);
            try {
                // Initialize RestTemplate
                RestTemplate restTemplate;
                // Any non-null token, even an expired one, selects the authenticated template.
                // With no token, a guest posts through the unauthenticated template to the same
                // makepayment path.
                if (SDKContext.getContextInstance().getAccessToken() != null) {
                    // The User is logged in.
                    restTemplate = RestTemplateFactory.getAuthRestTemplate();
                } else {
                    // The User is not logged in. (Guest UseCase)
                    restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
                }

                // Prepare Complete Request including headers and body/request
                HttpEntity<MakePaymentRequest> entity =
                        new HttpEntity<MakePaymentRequest>(makePaymentRequest, requestHeaders);

                // Execute the request
                ResponseEntity<MakePaymentResponse> responseEntity = restTemplate
                        .exchange(url, HttpMethod.POST, entity, MakePaymentResponse.class, vars);
                // For Debugging
                Log.d(TAG, "Make Payment Response:" + responseEntity.toString());
                // A null body is broadcast as is, without is_error.
                MakePaymentResponse makePaymentResponse = responseEntity.getBody();

                responseIntent.putExtra(EXTRA_KEY_MAKE_PAYMENT_RESPONSE, makePaymentResponse);
            } catch (IncentivioRestClientException e) {
                responseIntent.putExtra("is_error", true);
                // Server code and message are forwarded from the REST client exception.
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                responseIntent.putExtra("is_error", true);
                // Generic failures use different keys from server errors, so receivers must check
                // both.
                responseIntent.putExtra("exception", e.getMessage());
                responseIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // Missing extras produce the bad-request resource strings and skip the network.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("exception",
                    getString(R.string.bad_request_error_message));
            responseIntent.putExtra("exception_code",
                    getString(R.string.bad_request_localized_error_message));
        }
        // Sent once on every path.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
