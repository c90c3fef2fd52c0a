/*
 * Signs a user up by POSTing a SignUpRequest as JSON to a client-scoped user-domain URL. It
 * broadcasts the resulting SignUpResponse locally under "INCSignUpResponse" with the
 * broadcast_sign_up action. It sets no error flags, so a null response is the only sign of
 * failure.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class UserSignUpService extends IntentService {

    /**
     * The Tag used for Debug logging.
     */
    private static final String TAG = UserSignUpService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * The worker thread takes UserSignInIntentService's simple name, not this class's name.
     */
    public UserSignUpService() {
        super(UserSignInIntentService.class.getSimpleName());
    }

    /**
     * Lets the caller of this constructor choose the worker thread name.
     */
    public UserSignUpService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SignUpRequest signUpRequest = intent.getParcelableExtra("signUpRequestObject");

        Log.d(TAG, "User sign up request object: " + signUpRequest);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        HttpEntity<SignUpRequest> requestEntity = new HttpEntity<SignUpRequest>(signUpRequest, requestHeaders);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // No base API name is inserted here; {clientId} is expanded from uriVariables when the
        // request is made.
        String url = SDKContext.getContextInstance().getBaseUrl() +
                "/incentivio-user-domain/clients/{clientId}/useraccounts";

        Log.d(TAG, "Sign up URL : " + url);

        Map<String, String> uriVariables = new HashMap<String, String>();
        // The key matches the {clientId} placeholder, so a client id of abc yields
        // .../clients/abc/useraccounts.
        uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());

        // On failure the broadcast is still sent, carrying a null response.
        SignUpResponse signUpResponse = null;
        try {
            ResponseEntity<SignUpResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, SignUpResponse.class, uriVariables);

            Log.d(TAG, "Sign up response entity : " + responseEntity);

            signUpResponse = responseEntity.getBody();

            Log.d(TAG, "Sign up response : " + signUpResponse);
        } catch (RestClientException e) {
            Log.e(TAG, "Sign up request failed", e);
        }

        Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");
        // The response sits under "INCSignUpResponse", not under the "response" key that
        // UserSignUpIntentService uses for the same action.
        resultIntent.putExtra("INCSignUpResponse", signUpResponse);

        LocalBroadcastManager.getInstance(UserSignUpService.this).sendBroadcast(resultIntent);
    }
}
