package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Uses {@link CatalogsIntentService} to get all catalogs of a particular store from the end points.
 */

public class CatalogsIntentService extends IntentService {

    /*
     * Key to get the ID to match the response intent with request for the catalog
     */
    public final static String REQUEST_IDENTIFIER_KEY = "request_identifier";

    /*
     * Key to get the store id extra from the intent(String)
     */
    public final static String STORE_ID_DATA_KEY = "store_id";

    /**
     * Creates the service, named after this class.
     */
    public CatalogsIntentService() {
        // The name only labels the worker thread; requests queue and run one at a time on it.
        super(CatalogsIntentService.class.getSimpleName());
    }


    /**
     * Handle the request submitted to this service which is to get catalogs using the {@link RestTemplate} and send the
     * response back in a local broadcast.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        // A missing identifier reads as 0, so callers should send a nonzero value to tell
        // responses apart.
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        String storeIds = intent.getStringExtra(STORE_ID_DATA_KEY);
        Log.d(CatalogsIntentService.class.getSimpleName(), "Request received to get catalog" + " with REQUEST_IDENTIFIER : [" + requestIdentifier + "]");
        /* Preparing the end point to get all catalogs */

        Map<String, String> params = new HashMap<String, String>();
        params.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        params.put("local_date", CommonUtils.generateLocalDate());
        params.put("client_id", SDKContext.getContextInstance().getClientId());
        // With no store id extra the request asks for "*", which the endpoint takes as all stores.
        params.put("store_id", storeIds == null ? "*" : storeIds);
        String apiUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/catalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeIds={store_id}";
        Intent broadCastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_catalog");
        // Every reply, error or not, carries the identifier of its request.
        broadCastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
        try {
            ResponseEntity<CatalogResponse[]> responseEntity = restTemplate.getForEntity(apiUrl, CatalogResponse[].class, params);
            // The tag is GroupIntentService's name, so this line shows up under that service in
            // the log.
            Log.d(GroupIntentService.class.getSimpleName(), responseEntity.toString());
            CatalogResponse[] storeCatalogResponse = responseEntity.getBody();
            broadCastIntent.putExtra("response", storeCatalogResponse);
        } catch (IncentivioRestClientException e) {
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadCastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception ex) {
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("exception", ex.getMessage());
            broadCastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Every request ends in exactly one broadcast, error or not, since both catch blocks fall
        // through to here.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
        Log.d(CatalogsIntentService.class.getSimpleName(), "Catalog response broadcast sent");
    }
}
