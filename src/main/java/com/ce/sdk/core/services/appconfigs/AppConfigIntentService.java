/*
 * Fetches the client's web app configuration from the server on a background worker thread and
 * reports the result to in-process receivers through a local broadcast. Each handled intent
 * supplies a clientId extra, which is substituted into a GET URL built from the SDK context's base
 * URL. The parsed response, or an error description, is attached to a single broadcast intent that
 * is sent once per non-null request.
 */
package com.ce.sdk.core.services.appconfigs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 *
 * This service will get the application configurations from the server.
 * It will call the application config API and returns the outcome through a local broadcast.
 *
 */
public class AppConfigIntentService extends IntentService {

    private static final String TAG = AppConfigIntentService.class.getSimpleName();

    public AppConfigIntentService() {
        super("AppConfigIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            // Created before the request so that the success path and both failure paths broadcast
            // under the same action.
            final Intent broadcastIntent = new Intent().setAction("com.ce.sdk.services.appconfigs");
            StringBuilder sb = new StringBuilder( SDKContext.getContextInstance().getBaseUrl() );
            // With a base URL B the result is
            // B/incentivio-mobile-api/clients/{clientId}/webappconfig; the braces stay literal
            // here and RestTemplate fills them from urlVariables.
            sb.append("/incentivio-mobile-api/clients/{clientId}");
            sb.append("/webappconfig");

            final String url =  sb.toString();
            Map<String, String> urlVariables = new HashMap<>();
            urlVariables.put("clientId", intent.getStringExtra("clientId"));

            try{

                RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
                ResponseEntity<AppConfigResponse> responseEntity =
                        restTemplate.getForEntity(url,AppConfigResponse.class,urlVariables);
                AppConfigResponse response = responseEntity.getBody();
                Log.d(TAG,"Config response : " + response);
                broadcastIntent.putExtra("app_config_response",response);
            }catch(IncentivioRestClientException exception){
                // Server-reported errors carry an HTTP status and service codes; the code and
                // message are forwarded so receivers can show them.
                Log.d(TAG,"HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
                broadcastIntent.putExtra("is_error",true);
                broadcastIntent.putExtra("incentivio_code",exception.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message",exception.getIncentivioMessage());
            }catch(Exception e){
                // Any other failure only sets is_error, so receivers get no code or message in
                // this case.
                Log.d(TAG,String.valueOf(e.getMessage()));
                e.printStackTrace();
                broadcastIntent.putExtra("is_error",true);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }
}
