/*
 * Fetches the point balance, paged point history or points summary with authenticated GET calls on
 * the IntentService worker thread and returns the result by local broadcast. onHandleIntent
 * selects one operation by checking the balance, history and summary extras in that order. It
 * builds the URL from SDKContext's base URL and API name. It then stores either the deserialized
 * response body under the operation's key or the is_error, incentivio_code and incentivio_message
 * extras. Only history carries real input (paging). Balance is triggered by a boolean flag, and
 * summary by the mere presence of its extra.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Intent Service to interact with the point API without blocking the UI Thread.
 * Any failure handling and other extraneous operations will be handled here.
 * Before calling this method validate all parameter that are passed to intent.
 */
public class PointIntentService extends IntentService {

    private static final String TAG = PointIntentService.class.getSimpleName();

    /* URL End points */
    public static final String POINT_BALANCE_URL = "/loyaltyaccounts";
    /**
     * {count} and {page} are URI template variables filled from the map passed to getForEntity;
     * results are always sorted by transactionDate.
     */
    public static final String POINT_HISTORY_URL = "/loyaltyaccounts/accounthistory?count={count}&page={page}&sortby=transactionDate";
    public static final String POINT_SUMMARY_URL = "/loyaltypointssummary";

    /* Broadcasting Intent keys */
    public static final String KEY_POINT_BALANCE = "point_balance_response";
    public static final String KEY_POINT_HISTORY = "point_history_response";
    public static final String KEY_POINT_SUMMARY = "point_summary_response";

    /* Intent Extras */
    public static final String EXTRA_POINT_BALANCE = "point_balance_request_object";
    /**
     * The history extra must hold a PointHistoryRequest parcelable whose paging is set; the
     * balance extra must be boolean true; the summary extra's value is never read.
     */
    public static final String EXTRA_POINT_HISTORY = "point_history_request_object";
    public static final String EXTRA_POINT_SUMMARY = "point_summary_request_object";

    /* Broadcasting Actions */
    public static final String BROADCAST_ACTION_POINT_BALANCE = "com.incentivio.sdk.core.point.point_balance";
    /**
     * The branch taken decides which of these actions the result is broadcast under, so receivers
     * filter by the action matching their request.
     */
    public static final String BROADCAST_ACTION_POINT_HISTORY = "com.incentivio.sdk.core.point.point_history";
    public static final String BROADCAST_ACTION_POINT_SUMMARY = "com.incentivio.sdk.core.point.point_summary";

    /**
     * Default constructor
     */
    public PointIntentService() {
        super(PointIntentService.class.getSimpleName());
    }

    /**
     * Constructor with string
     * @param name name of service
     */
    public PointIntentService(String name) {
        // Lets a subclass choose the name IntentService gives its worker thread.
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Starting Point Intent Service.");

        // Created before branching so that every path, including failures, reaches the single
        // broadcast at the end.
        Intent result = new Intent();

        /* Get RestTemplate*/
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // Extras are tested in the order balance, history, summary, so an intent carrying several
        // runs only the first match.
        if(intent.hasExtra(EXTRA_POINT_BALANCE)) { // point balance

            result.setAction(BROADCAST_ACTION_POINT_BALANCE);

            // getBooleanExtra returns the default false when the value is false or not a boolean;
            // in that case the request is reported as empty instead of being sent.
            if(intent.getBooleanExtra(EXTRA_POINT_BALANCE,false)) {
                String host = SDKContext.getContextInstance().getBaseUrl();
                String api_url = SDKContext.getContextInstance().getBaseApiName();
                String url = host + api_url + POINT_BALANCE_URL;

                try {

                    // getForEntity converts the response body into PointBalanceResponse; getBody
                    // can be null when the server sends no body, and that value is stored as is.
                    ResponseEntity<PointBalanceResponse> responseEntity = restTemplate.getForEntity(url, PointBalanceResponse.class);
                    Log.d(TAG,"Point balance response entity : " + responseEntity);

                    PointBalanceResponse response = responseEntity.getBody();
                    Log.d(TAG,"Point Balance response : " + response);

                    result.putExtra(KEY_POINT_BALANCE,response);
                } catch (IncentivioRestClientException incentivioRestClientException) {
                    // The SDK's own exception is caught first so the receiver gets the server's
                    // code and message; any other exception gets the fixed code "Exception
                    // Occurred.".
                    Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                    /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                    result.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
                } catch (Exception exception) {
                    Log.d(TAG, String.valueOf(exception.getMessage()));
                     /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", "Exception Occurred.");
                    result.putExtra("incentivio_message", exception.getMessage());
                }
            } else {
                 /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", "Empty Request.");
                result.putExtra("incentivio_message", "Point Request is Empty.");
            }
        } else if (intent.hasExtra(EXTRA_POINT_HISTORY)) { // point history

            result.setAction(BROADCAST_ACTION_POINT_HISTORY);

            PointHistoryRequest request = intent.getParcelableExtra(EXTRA_POINT_HISTORY);

            if(null!=request) {
                String host = SDKContext.getContextInstance().getBaseUrl();
                String api_url = SDKContext.getContextInstance().getBaseApiName();
                String url = host + api_url + POINT_HISTORY_URL;

                Map<String, String> query = new HashMap<>();
                // Paging values become strings for template expansion; for example, count 20 and
                // current page 3 give "...accounthistory?count=20&page=3&sortby=transactionDate".
                query.put("count",String.valueOf(request.getPaging().getCount()));
                query.put("page",String.valueOf(request.getPaging().getCurrentPage()));

                try {
                    ResponseEntity<PointHistoryResponse> responseEntity = restTemplate.getForEntity(url, PointHistoryResponse.class,query);
                    Log.d(TAG,"Point history response entity : " + responseEntity);

                    PointHistoryResponse response = responseEntity.getBody();
                    Log.d(TAG,"Point History response : " + response);

                    result.putExtra(KEY_POINT_HISTORY, response);
                } catch (IncentivioRestClientException incentivioRestClientException) {
                    Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                    /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                    result.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
                } catch (Exception exception) {
                    Log.d(TAG, String.valueOf(exception.getMessage()));
                     /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", "Exception Occurred.");
                    result.putExtra("incentivio_message", exception.getMessage());
                }
            } else {
                 /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", "Empty Request.");
                result.putExtra("incentivio_message", "Point Request is Empty.");
            }
        } else if (intent.hasExtra(EXTRA_POINT_SUMMARY)) { // point summary
            // The summary branch sends no parameters and has no empty-request check, because the
            // extra's value is ignored.
            result.setAction(BROADCAST_ACTION_POINT_SUMMARY);

            String host = SDKContext.getContextInstance().getBaseUrl();
            String api_url = SDKContext.getContextInstance().getBaseApiName();
            String url = host + api_url + POINT_SUMMARY_URL;

            try {
                ResponseEntity<PointSummaryResponse> responseEntity = restTemplate.getForEntity(url, PointSummaryResponse.class);
                Log.d(TAG,"Point summary response entity : " + responseEntity);

                PointSummaryResponse response = responseEntity.getBody();
                Log.d(TAG,"Point summary response : " + response);

                result.putExtra(KEY_POINT_SUMMARY,response);
            } catch (IncentivioRestClientException incentivioRestClientException) {
                Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                result.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
            } catch (Exception exception) {
                Log.d(TAG, String.valueOf(exception.getMessage()));
                 /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", "Exception Occurred.");
                result.putExtra("incentivio_message", exception.getMessage());
            }
        }

        // When none of the three extras is present, the result is still sent, carrying no action
        // and no error extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
