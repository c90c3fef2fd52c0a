/*
 * Pays for an order as a guest. It POSTs a MakePaymentRequest to
 * orders/{order_id}/makeguestpayment through the template for unauthenticated endpoints and
 * broadcasts the MakePaymentResponse. The action and extra keys are the same strings as in
 * MakePaymentIntentService, so one receiver handles replies from both services. Errors set
 * is_error. Server errors add incentivio_code and incentivio_message, while other failures and
 * missing extras use exception and exception_code.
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

public class MakeGuestPaymentIntentService extends IntentService {

    /**
     * Log lines from this service appear under InitPaymentIntentService's simple name.
     */
    private static final String TAG = InitPaymentIntentService.class.getSimpleName();
    /**
     * Same string as MakePaymentIntentService's action, so a receiver cannot tell the two services
     * apart by action.
     */
    public static final String BROADCAST_ACTION_MAKE_PAYMENT = "com.incentivio.sdk.services.payment.make_payment";
    public static final String EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ =  "make_order_payment_request_object";
    public static final String EXTRA_KEY_MAKE_PAYMENT_RESPONSE = "make_order_payment_response_object";
    public static final String EXTRA_KEY_ORDER_ID = "make_order_payment_extra_order_id";

    /**
     * {order_id} is filled from the vars map below.
     */
    public static final String MAKE_PAYMENT_URL = "/orders/{order_id}/makeguestpayment";

    public MakeGuestPaymentIntentService() {
        // The worker thread is named after MakePaymentIntentService.
        super(MakePaymentIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Intent responseIntent = new Intent().setAction(BROADCAST_ACTION_MAKE_PAYMENT);
        // Parse Requests from intent.
        if (intent.getExtras() != null &&
                intent.getExtras().containsKey(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ) &&
                intent.getExtras().containsKey(EXTRA_KEY_ORDER_ID)) {
            // containsKey only proves both extras exist, not their types; the cast assumes a
            // MakePaymentRequest.
            MakePaymentRequest makePaymentRequest = (MakePaymentRequest) intent.getExtras()
                    .get(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ);
            // getString returns null if the order id was stored as a non-String type.
            String orderId = intent.getExtras().getString(EXTRA_KEY_ORDER_ID);
            // Create URL
            String url =
                    SDKContext.getContextInstance().getBaseUrl() +
                            SDKContext.getContextInstance()
                                    .getBaseApiName() + MAKE_PAYMENT_URL;
            Log.d(TAG, "Make Payment URL:" + url);
            Map vars = new HashMap<String, String>();
            // Order id A1 expands the URL to .../orders/A1/makeguestpayment.
            vars.put("order_id", orderId);
            // Add the required headers for API request.
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // The JSON content type makes the template serialize the request body as JSON.
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            try {
                // Initialize RestTemplate
                RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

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
                // Server errors use the incentivio_ keys, unlike the generic catch below.
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                responseIntent.putExtra("is_error", true);
                // Generic failures use the exception and exception_code keys, so receivers must
                // check both key sets to find the error text.
                responseIntent.putExtra("exception", e.getMessage());
                responseIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // When either extra is missing, no request is made and the bad-request strings from
            // resources are returned instead.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("exception",
                    getString(R.string.bad_request_error_message));
            responseIntent.putExtra("exception_code",
                    getString(R.string.bad_request_localized_error_message));
        }
        // Exactly one broadcast per started intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
