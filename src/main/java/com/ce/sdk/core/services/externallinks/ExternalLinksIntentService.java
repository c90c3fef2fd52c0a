/*
 * Fetches the delivery-type external links for a client with an unauthenticated GET and
 * broadcasts, through a local broadcast, either the parsed ExternalLinksResponse or an error flag.
 * The client id comes from the intent's "clientId" extra and is sent as a CLIENTID header rather
 * than as a URL variable.
 */
package com.ce.sdk.core.services.externallinks;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ExternalLinksIntentService extends IntentService {

    private static final String TAG = "ExternalLinksIntentService";

    public ExternalLinksIntentService() {
        super("ExternalLinksIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped entirely, so nothing is broadcast for it.
        if (intent != null) {

            //  Creating the intent to broadcast the external links result
            Intent broadCastExternalLinkIntent =
                    new Intent().setAction("com.ce.sdk.services.external_links");

            //  Delivery external links URL
            String externalLinksURL =
                    SDKContext.getContextInstance().getBaseUrl()
                            + "/incentivio-mobile-api/externallinks?externalLinkType=DELIVERY";

            //  Getting the client id
            final String clientId = intent.getStringExtra("clientId");

            try {

                //  Setting the headers for the external links API request
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // getStringExtra gives null when the "clientId" extra is missing, and the header
                // is then set from that value.
                headers.set("CLIENTID", clientId);

                // The entity pairs an empty map with the headers, and exchange sends those headers
                // with the GET.
                HttpEntity<MultiValueMap<String, String>> httpEntity =
                        new HttpEntity<>(new LinkedMultiValueMap<String, String>(), headers);

                //  The external links endpoint needs no authentication
                RestTemplate restTemplate =
                        RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

                // exchange is used because, unlike getForEntity, it takes an entity carrying
                // request headers; the reply body is converted into ExternalLinksResponse.
                ResponseEntity<ExternalLinksResponse> externalLinksResponseEntity = restTemplate
                        .exchange(externalLinksURL, HttpMethod.GET, httpEntity, ExternalLinksResponse.class);

                ExternalLinksResponse response = externalLinksResponseEntity.getBody();
                broadCastExternalLinkIntent.putExtra("external_link_response", response);
            } catch (IncentivioRestClientException irce) {
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode()
                        + " incentivio code : " + irce.getIncentivioCode());
                broadCastExternalLinkIntent.putExtra("is_error", true);
                broadCastExternalLinkIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                broadCastExternalLinkIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception ex) {
                // Other failures set only "is_error", with no message extras, unlike the
                // server-error branch.
                Log.d(TAG, String.valueOf(ex.getMessage()));
                ex.printStackTrace();
                broadCastExternalLinkIntent.putExtra("is_error", true);
            }

            //  Broadcast the response
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastExternalLinkIntent);
        }
    }

}
