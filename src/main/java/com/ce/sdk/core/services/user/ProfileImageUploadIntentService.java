/*
 * Uploads a profile image file as multipart form data and broadcasts the resulting download URL.
 * onHandleIntent reads a Uri from EXTRA_IMAGE_URI and builds the media URL for the client id from
 * the SDK context. It POSTs the file with an object-type PROFILE header, then sends one local
 * broadcast with either the download URL under profile_image_response or error fields.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.ImageUploadResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ProfileImageUploadIntentService extends IntentService {

    private static final String TAG = "ProfileImageUploadIntentService";
    public static final String EXTRA_IMAGE_URI = "extra_image_uri";
    public static final String EXTRA_USER_ID = "extra_user_id";

    public ProfileImageUploadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Image upload Intent Service Started");

        RestTemplate restTemplate;

        // The intent must carry extras: they are read before the try block, so an intent without
        // them fails before any broadcast is sent.
        Uri imageUri = (Uri) intent.getExtras().get(EXTRA_IMAGE_URI);

        Intent broadcastIntent = new Intent().setAction("com.ce.sdk.domain.user.broadcast_profile_image_upload");

        try {
            // Here the API path segment is written literally rather than taken from the SDK
            // context; {clientId} is filled from urlVariables at exchange time.
            String profileImageUploadUrl =  SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api" + "/clients/{clientId}/media?source=s3";
            final Map<String, Object> urlVariables = new HashMap<>();
            urlVariables.put("clientId", SDKContext.getContextInstance().getClientId());

            Log.d(TAG, "Image upload url : " + profileImageUploadUrl);

            restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // build the message object
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.add("object-type","PROFILE");

            MultiValueMap<String, Object> body;
            body = new LinkedMultiValueMap<>();
            // The Uri's encoded path is used directly as a local file path, so the Uri must point
            // to a file on the device. The FileSystemResource is sent as the "file" part of the
            // multipart body.
            body.add("file", new FileSystemResource(imageUri.getEncodedPath()));


            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, requestHeaders);

            ResponseEntity<ImageUploadResponse> responseEntity = restTemplate
                    .exchange(profileImageUploadUrl, HttpMethod.POST, requestEntity, ImageUploadResponse.class, urlVariables);

            ImageUploadResponse mRes = responseEntity.getBody();
            // Only the download URL is forwarded; a null body leaves the broadcast with neither a
            // result nor an error flag.
            if(mRes != null)
                broadcastIntent.putExtra("profile_image_response", mRes.getDownloadUrl());

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioMessage());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Non-REST failures set only is_error, without a code or message extra, and print the
            // stack trace.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
