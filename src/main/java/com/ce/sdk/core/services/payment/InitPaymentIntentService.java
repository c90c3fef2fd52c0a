/*
 * Starts payment for an order by POSTing an InitPaymentRequest to the orders/payment/initorder
 * path under the configured base URL and API name. The template comes from RestTemplateFactory:
 * the authenticated one when the request's attributes name a user, otherwise the one for
 * unauthenticated endpoints. The result is a local broadcast on
 * BROADCAST_ACTION_INIT_PAYMENT_ORDER. It carries the InitPaymentResponse on success. Otherwise
 * is_error is set, and every error path fills both incentivio_code and incentivio_message.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class InitPaymentIntentService extends IntentService {

    private static final String TAG = InitPaymentIntentService.class.getSimpleName();

    /**
     * Receivers must register for this action; the extra key below holds the response.
     */
    public static final String BROADCAST_ACTION_INIT_PAYMENT_ORDER =
            "com.incentivio.sdk.core.payment.init_payment_order";
    public static final String EXTRA_INIT_PAYMENT_REQ_OBJ = "init_payment_order_request_object";
    public static final String EXTRA_INIT_PAYMENT_RESPONSE_KEY = "init_payment_order_response_object";
    /**
     * Appended after the base URL and base API name, not used on its own.
     */
    public static final String INIT_PAYMENT_URL = "/orders/payment/initorder";

    public InitPaymentIntentService() {
        super(InitPaymentIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Stores Intent Service Started");

        final Intent responseIntent = new Intent().setAction(BROADCAST_ACTION_INIT_PAYMENT_ORDER);

        final InitPaymentRequest initPaymentRequest = intent.getParcelableExtra(EXTRA_INIT_PAYMENT_REQ_OBJ);
        // A null request skips the network and is reported as an Empty Request error.
        if (initPaymentRequest != null) {

            final InitPaymentRequest request = initPaymentRequest;
            RestTemplate restTemplate;
            // Only the presence of the USER_ID key decides; its value is not read. A request
            // without the key goes through the unauthenticated template.
            if (request.getAttributes().containsKey("USER_ID")) {
                restTemplate = RestTemplateFactory.getAuthRestTemplate();
            } else {
                restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            }
            String url = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + INIT_PAYMENT_URL;


            try {
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // The CLIENT_ID attribute is read as a String; any other type throws and is
                // reported by the generic catch.
                requestHeaders.set("CLIENTID", initPaymentRequest.getAttributes().get("CLIENT_ID"));

                HttpEntity<InitPaymentRequest> entity = new HttpEntity<InitPaymentRequest>(request, requestHeaders);

                // POST with no URI variables; the body is deserialized straight into
                // InitPaymentResponse.
                ResponseEntity<InitPaymentResponse> responseEntity = restTemplate
                        .exchange(url, HttpMethod.POST, entity, InitPaymentResponse.class);

                Log.d(TAG, "Init Payment response entity : " + responseEntity);

                InitPaymentResponse initPaymentResponse = responseEntity.getBody();

                Log.d(TAG, "Init payment response : " + initPaymentResponse);

                responseIntent.putExtra(EXTRA_INIT_PAYMENT_RESPONSE_KEY, initPaymentResponse);
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Generic failures still fill incentivio_code, with the fixed text Exception
                // Occurred., so receivers can read the same three extras on every error path.
                Log.d(TAG, String.valueOf(e.getMessage()));
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", "Exception Occurred.");
                responseIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // The code Empty Request. distinguishes a missing request from server and client
            // failures.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", "Empty Request.");
            responseIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }
        // Sent once whatever branch ran.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
