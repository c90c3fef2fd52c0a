/*
 * Submits a user's answers for one survey and reports completion by local broadcast.
 * onHandleIntent wraps the parcelable answer list from SURVEY_SUBMIT_KEY in a SurveySubmit. It
 * passes that, with the id from SURVEY_ID_KEY, to submitSurveyAnswers, which PUTs it as the
 * request body to the submit-answers endpoint. Each non-null intent ends in exactly one broadcast;
 * a null intent sends none.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.SurveySubmit;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SubmitSurveyIntentService extends IntentService {
    private static final String TAG = "SubmitSurveyIntentService";

    public static final String SURVEY_ID_KEY = "survey_id_key";
    public static final String SURVEY_SUBMIT_KEY = "survey_submit_key";

    /**
     * {surveyID} is filled from the id extra, so id 42 gives the path /surveys/42/submitanswers
     * under the base URL and API name.
     */
    public static final String SURVEY_URL = "/surveys/{surveyID}/submitanswers";

    public SubmitSurveyIntentService(){
        super("SubmitSurveyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            // Raw list whose elements are whatever parcelables the caller stored. A missing extra
            // gives a null list inside a still non-null SurveySubmit.
            ArrayList surveysSubmitAnswers = intent.getParcelableArrayListExtra(SURVEY_SUBMIT_KEY);
            String surveyID = intent.getStringExtra(SURVEY_ID_KEY);

            SurveySubmit surveySubmit = new SurveySubmit(surveysSubmitAnswers);
            submitSurveyAnswers(surveySubmit,surveyID);
        }
    }

    private void submitSurveyAnswers(SurveySubmit surveySubmit, String surveyID){
        RestTemplate restTemplate;
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.survey.submit");

        if(surveySubmit != null) {
            restTemplate = RestTemplateFactory.getAuthRestTemplate();

            //Replace any variables in the URL
            Map<String, Object> urlVariables = new HashMap<>();
            urlVariables.put("surveyID",surveyID);

            try{
                HttpHeaders headers = new HttpHeaders();
                // Headers are left empty, so the content type of the body is chosen by the
                // RestTemplate's message converters when they write the SurveySubmit.
                HttpEntity<SurveySubmit> requestEntity = new HttpEntity<>(surveySubmit, headers);

                // The response body is read as a plain String and is only logged.
                ResponseEntity<String> responseEntity =
                        restTemplate.exchange(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SURVEY_URL,
                                HttpMethod.PUT, requestEntity, String.class, urlVariables);

                Log.d(TAG, "Survey response entity : " + responseEntity);
                Log.d(TAG, "Survey Message response : " + responseEntity);


                // On success the broadcast carries a newly built, empty SurveySubmitResponse
                // rather than anything parsed from the server, so receivers learn only that the
                // PUT returned without an exception.
                broadcastIntent.putExtra("response", new SurveySubmitResponse());
            }
            catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            }
            catch (Exception e){
                // Any other failure is reported with the fixed code "Exception Occurred." and the
                // exception's message, which may be null.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        }
        else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
