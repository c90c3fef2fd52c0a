/*
 * Searches store locations near a given latitude and longitude, paged and filtered by radius and
 * by the catering and menu-browsing flags, and returns the StoresResponse on a local broadcast.
 * The caller passes a StoresRequest parcelable under STORES_REQUEST_DATA_KEY. Query values come
 * from that request plus the SDK language code. Every search asks for results sorted by title in
 * descending order.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service which hits the Web Service with Rest Template to Search Near By Stores according to Location.
 *
 * @see IntentService
 */

public class OrderLocationIntentService extends IntentService {


    public static final String STORES_REQUEST_DATA_KEY = "stores_request";

    public OrderLocationIntentService() {
        super(OrderLocationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.location");
        StoresRequest storesRequest = intent.getParcelableExtra(STORES_REQUEST_DATA_KEY);
        // A missing request skips the call and replies with the Empty Request. code.
        if (storesRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            String serverUrl = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}&iscatering={isCatering}&ismenubrowsing={isMenuBrowsing}";
            try {
                // Values are typed Object so numbers and booleans can go in directly, and
                // RestTemplate expands each as its string form. Example: count 20, page 1 and
                // isCatering false give count=20, page=1 and iscatering=false in the URL.
                Map<String, Object> urlVariables = new HashMap<>();
                // Paging and location are read without null checks; a StoresRequest missing either is
                // reported through the generic exception branch.
                urlVariables.put("count", storesRequest.getPaging().getCount());
                urlVariables.put("page", storesRequest.getPaging().getCurrentPage());
                urlVariables.put("radius", storesRequest.getRadius());
                // The language code comes from SDKContext, not from the StoresRequest.
                urlVariables.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
                urlVariables.put("latitude", storesRequest.getLocation().getLatitude());
                urlVariables.put("longitude", storesRequest.getLocation().getLongitude());
                urlVariables.put("isCatering", storesRequest.isCatering());
                urlVariables.put("isMenuBrowsing",storesRequest.isMenuBrowsing());

                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                // Each search sends the SDK client id in the CLIENTID header.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                // The GET has no body, so the entity only carries the headers into exchange.
                HttpEntity<String> entity = new HttpEntity<>(null, headers);
                ResponseEntity<StoresResponse> responseBody =
                        restTemplate.exchange(serverUrl, HttpMethod.GET, entity,
                                StoresResponse.class, urlVariables);
                StoresResponse storesResponse = responseBody.getBody();
                // The StoresResponse goes under the plain response key, which has no class
                // constant.
                returnIntent.putExtra("response", storesResponse);

            } catch (IncentivioRestClientException lExp) {

                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", lExp.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", lExp.getIncentivioMessage());

            } catch (Exception lException) {

                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", "Exception Occurred.");
                // Other failures get the fixed Exception Occurred. code and the exception message.
                returnIntent.putExtra("incentivio_message", lException.getMessage());
            }

        } else {
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", "Empty Request.");
            returnIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        // One reply goes out per intent, after whichever branch ran.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
