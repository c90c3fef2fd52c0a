/*
 * Signs the user in. onHandleIntent POSTs a SignInRequest as JSON to the login endpoint for the
 * configured client and stores the first Set-Cookie value the server returns. It then broadcasts
 * the parsed SignInResponse locally under "response" with the broadcast_sign_in action. The cookie
 * is saved through CommonUtils under the name "cookie". Failures set is_error, but only SDK REST
 * failures also carry a code and message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignInRequest;
import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UserSignInIntentService extends IntentService {

    private static final String TAG = UserSignInIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * The system creates the service through this no-argument constructor; its simple name labels
     * the worker thread.
     */
    public UserSignInIntentService() {
        super(UserSignInIntentService.class.getSimpleName());
    }

    public UserSignInIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG,"&&&&&&&&&& User sign in service started");

        SignInRequest signInRequest = intent.getParcelableExtra("signInRequestObject");

        Log.d(TAG, "User sign in request : " + signInRequest);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        HttpEntity<SignInRequest> requestEntity = new HttpEntity<SignInRequest>(signInRequest, requestHeaders);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // This URL skips the base API name that the other services insert; {clientId} is filled
        // from uriVariables when the request is made.
        String url = SDKContext.getContextInstance().getBaseUrl() +
                "/incentivio-user-api/clients/{clientId}/users/login";

        Log.d(TAG, "Sign in url : " + url);

        // The key matches the template placeholder, so a client id of abc yields
        // .../clients/abc/users/login.
        Map<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());

        Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_in");

        try {

            ResponseEntity<SignInResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, SignInResponse.class, uriVariables);

            Log.d(TAG, "Sign in response entity : " + responseEntity);

            // Only the first Set-Cookie value is saved; when the header is absent, saveCookie is
            // not called at all.
            List<String> cookies =  responseEntity.getHeaders().get("Set-Cookie");

            if(cookies != null) {

                CommonUtils.saveCookie(getApplicationContext(), "cookie", cookies.get(0));
            }

            // The body may be null if the server sent none, and it is forwarded as it is.
            SignInResponse signInResponse = responseEntity.getBody();

            Log.d(TAG, "Sign in response : " + signInResponse);

            resultIntent.putExtra("response", signInResponse);
        } catch (IncentivioRestClientException restClientException) {

            // SDK REST failures forward the server's code and message.
            Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode() + " incentivio code : " + restClientException.getIncentivioCode());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", restClientException.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", restClientException.getIncentivioMessage());
        } catch (Exception exception) {

            // Non-SDK failures set only is_error and attach no code or message, unlike the other
            // services here.
            Log.d(TAG, "Sign in error : " + exception.getMessage());
            exception.printStackTrace();

            resultIntent.putExtra("is_error", true);
        }

        // Sent after both success and failure.
        LocalBroadcastManager.getInstance(UserSignInIntentService.this).sendBroadcast(resultIntent);
    }
}
