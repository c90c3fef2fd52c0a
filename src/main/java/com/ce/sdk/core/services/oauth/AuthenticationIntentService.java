/*
 * Exchanges user credentials or a refresh token for an OAuth token and reports the outcome by
 * local broadcast. A caller supplies an intent whose action is one of the two request actions and
 * whose parcelable extra holds the matching request object. onHandleWork checks the extra, builds
 * a form-encoded POST to the token endpoint under the SDK's base URL and API name, and converts
 * the reply into an AuthenticationResponse. Every outcome ends in one broadcast on
 * BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ, carrying either the response under
 * AUTHENTICATION_RESPONSE_KEY or the is_error, incentivio_code and incentivio_message extras.
 */
package com.ce.sdk.core.services.oauth;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AuthenticationIntentService extends JobIntentService {
    /**
     * Both actions post to the same token endpoint and differ only in the form body: a password
     * grant for the first, a refresh grant for the second. Actions are compared ignoring case.
     */
    public static final String ACTION_REQ_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_oauth_authentication";
    public static final String ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_refresh_oauth_authentication";
    public static final String EXTRA_OAUTH_REQUEST = "oauth_request_object";
    public static final String EXTRA_OAUTH_REFRESH_REQUEST = "oauth_refresh_request_object";
    /**
     * Key of the parcelable AuthenticationResponse on a successful reply; on failure this extra is
     * absent and is_error is true instead.
     */
    public static final String AUTHENTICATION_RESPONSE_KEY = "oauth_authentication_response";
    public static final String BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ = "com.ce.sdk.core.app.oauth.oauth_authentication_request";

    // Endpoint Urls
    public static final String OAUTH_AUTHENTICATION_URL = "/oauth/token";
    private static final String TAG = AuthenticationIntentService.class.getSimpleName();

    // Form values are url-encoded so characters like '&' or '+' are sent as typed.
    private static String formEncode(Object value) throws UnsupportedEncodingException {
        // String.valueOf turns a null field into the text null before encoding. UTF-8 is always
        // supported by Java, so the checked exception only satisfies the signature. Example: a b&c
        // becomes a+b%26c.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Runs on the JobIntentService background thread, so the blocking HTTP call below does not
     * hold the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "OAuth Authentication Intent service started.");
        // The reply intent is created before validation so the early returns for an empty request
        // broadcast on the same action as a normal reply.
        Intent intentAuthRsp = new Intent().setAction(BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ);
        AuthenticationRequest authenticationRequest = null;
        RefreshAuthenticationRequest refreshAuthenticationRequest = null;
        if (intent.getAction().equalsIgnoreCase(ACTION_REQ_OAUTH_AUTHENTICATION)) {
            authenticationRequest = intent
                    .getParcelableExtra(EXTRA_OAUTH_REQUEST);
            // A missing extra ends the work with an error broadcast and no network call; the
            // refresh branch below does the same.
            if (authenticationRequest == null) {
                intentAuthRsp.putExtra("is_error", true);
                intentAuthRsp.putExtra("incentivio_code", "Empty Request.");
                intentAuthRsp.putExtra("incentivio_message", "Authentication Request is Empty");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentAuthRsp);
                return;
            }
        } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {
            refreshAuthenticationRequest = intent.getParcelableExtra(
                    EXTRA_OAUTH_REFRESH_REQUEST);
            if (refreshAuthenticationRequest == null) {
                intentAuthRsp.putExtra("is_error", true);
                intentAuthRsp.putExtra("incentivio_code", "Empty Request.");
                intentAuthRsp.putExtra("incentivio_message", "Refresh Authentication Request is Empty");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentAuthRsp);
                return;
            }
        }
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // The URL joins the base URL, the API name and /oauth/token with no separator added, so a
        // base of X and an API name of /api give X/api/oauth/token.
        String authRequestUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + OAUTH_AUTHENTICATION_URL;
        try {
            ResponseEntity<AuthenticationResponse> responseEntity = null;
            AuthenticationResponse authenticationResponse = null;
            if (intent.getAction().equalsIgnoreCase(ACTION_REQ_OAUTH_AUTHENTICATION)) {
                // Only password and username go through formEncode; client id, grant type and
                // scope are appended exactly as their getters return them.
                String body = "password=" + formEncode(authenticationRequest.getPassword()) + "&username=" + formEncode(authenticationRequest.getUsername()) + "&clientId=" + authenticationRequest.getClientId() + "&grant_type=" + authenticationRequest.getGrantType() + "&scope=" + authenticationRequest.getScope();
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                // The Authorization header value is exactly what
                // CommonUtils.getBase64EncodedClient returns, with nothing added here; the refresh
                // branch sets the same header.
                headers.setAuthorization(new HttpAuthentication() {
                    @Override
                    public String getHeaderValue() {
                        return CommonUtils.getBase64EncodedClient();
                    }
                });
                HttpEntity<String> httpEntity = new HttpEntity<String>(body, headers);
                // exchange posts the body and converts the JSON reply into AuthenticationResponse
                // with the template's message converters; the body is null if the server sends
                // none.
                responseEntity = restTemplate.exchange(authRequestUrl, HttpMethod.POST, httpEntity, AuthenticationResponse.class);
                Log.d(TAG, "Authentication response entity : " + responseEntity);
                authenticationResponse = responseEntity.getBody();
                Log.d(TAG, "Authentication response : " + authenticationResponse);
            } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {
                // No field of the refresh body is encoded; grant type, refresh token and scope are
                // appended as their getters return them.
                String body = "grant_type=" + refreshAuthenticationRequest.getGrantType() + "&refresh_token=" + refreshAuthenticationRequest.getRefreshToken() + "&scope=" + refreshAuthenticationRequest.getScope();
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                headers.setAuthorization(new HttpAuthentication() {
                    @Override
                    public String getHeaderValue() {
                        return CommonUtils.getBase64EncodedClient();
                    }
                });
                HttpEntity<String> httpEntity = new HttpEntity<String>(body, headers);
                responseEntity = restTemplate.exchange(authRequestUrl, HttpMethod.POST, httpEntity, AuthenticationResponse.class);
                Log.d(TAG, "Authentication response entity : " + responseEntity);
                authenticationResponse = responseEntity.getBody();
                Log.d(TAG, "Authentication response : " + authenticationResponse);
            }
            // Set after whichever branch ran, so success is signalled by this extra being present
            // rather than by an is_error of false.
            intentAuthRsp.putExtra(AUTHENTICATION_RESPONSE_KEY, authenticationResponse);
        } catch (IncentivioRestClientException exception) {
            // When the exception carries the server's own error code, that code and message are
            // sent; otherwise the HTTP status name and reason phrase are used, for example
            // UNAUTHORIZED and Unauthorized for a 401.
            Log.d(TAG, "HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
            intentAuthRsp.putExtra("is_error", true);
            if (exception.getIncentivioCode() != null) {
                intentAuthRsp.putExtra("incentivio_code", exception.getIncentivioCode());
                intentAuthRsp.putExtra("incentivio_message", exception.getIncentivioMessage());
            } else {
                intentAuthRsp.putExtra("incentivio_code", exception.getHttpStatusCode().name());
                intentAuthRsp.putExtra("incentivio_message", exception.getHttpStatusCode().getReasonPhrase());
            }
        } catch (Exception exception) {
            // Any other failure, such as a network error or a reply that cannot be converted,
            // reports a fixed code with the exception message, which may be null.
            Log.d(TAG, "Exception Occurred. " + exception.getMessage());
            exception.printStackTrace();
            intentAuthRsp.putExtra("is_error", true);
            intentAuthRsp.putExtra("incentivio_code", "Exception Occurred.");
            intentAuthRsp.putExtra("incentivio_message", exception.getMessage());
        }
        // The single broadcast for every path that gets past validation; LocalBroadcastManager
        // delivers it only to receivers in this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAuthRsp);
    }
}
