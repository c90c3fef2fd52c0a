/*
 * Fetches order history through the authenticated RestTemplate and posts the OrderHistoryResponse,
 * or an error, on a local broadcast. Paging comes from an optional paging parcelable. Without it,
 * the request goes out with no count or page values.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderHistoryIntentService extends IntentService {

    public static final String PAGING_DATA_KEY = "paging";

    public OrderHistoryIntentService() {
        super(OrderHistoryIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.history");
        RestTemplate lRestTemplate = RestTemplateFactory.getAuthRestTemplate();
        String serverUrl =
                SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName();
        Paging paging = null;
        // Stays empty when no paging is given, which matches the unpaged URL, since that URL has
        // no placeholders.
        Map<String, String> urlVariables = new HashMap<>(0);
        if(intent.getExtras()!=null &&
                intent.getExtras().containsKey(PAGING_DATA_KEY)) {
            paging = intent.getExtras().getParcelable(PAGING_DATA_KEY);
        }
        // Example: paging with count 10 and current page 2 yields /orders-history?count=10&page=2.
        if(paging!=null){
            serverUrl += "/orders-history?count={count}&page={page}";
            urlVariables.put("count",String.valueOf(paging.getCount()));
            urlVariables.put("page", String.valueOf(paging.getCurrentPage()));
        } else {
            serverUrl += "/orders-history?*";
        }
        try {
                ResponseEntity<OrderHistoryResponse> lResponseEntity = lRestTemplate.getForEntity(serverUrl, OrderHistoryResponse.class,urlVariables);
                Log.d(OrderHistoryIntentService.class.getSimpleName(),lResponseEntity.toString());
                // On success only response is set, so receivers recognise success by is_error
                // being absent.
                returnIntent.putExtra("response", lResponseEntity.getBody());
            } catch (IncentivioRestClientException lException) {
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", lException.getIncentivioCode());
            returnIntent.putExtra("incentivio_message", lException.getIncentivioMessage());

        } catch (Exception lException) {
            // Failures that are not the typed exception use exception and exception_code instead
            // of the code and message pair above.
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("exception", lException.getMessage());
            returnIntent.putExtra("exception_code", lException.getLocalizedMessage());
        }
        // Sent after the try, so a reply goes out for success and for both kinds of caught
        // failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
