/*
 * Loads one survey by id, optionally in given languages, and broadcasts it under the survey
 * action. onHandleIntent reads the survey id and language codes and rebuilds the per-instance
 * SURVEY_URL. It then hands a SurveyRequest to getDistributedMessage, which performs an
 * authenticated GET and sends the SurveyResponse or error fields as one local broadcast. A null
 * intent produces no broadcast.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.SurveyRequest;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetSurveyIntentService extends IntentService {
    private static final String TAG = "GetSurveyIntentService";

    public static final String SURVEY_ID_KEY = "survey_id_key";
    public static final String SURVEY_LANGUAGE_CODE_KEY = "survey_language_code_key";

    private static final String SURVEY_BASE_URL = "/surveys/{surveyID}";

    /**
     * Path template used by the next request. It is instance state shared between onHandleIntent,
     * which sets it, and getDistributedMessage, which reads it, so the two must run in that order
     * for the same intent.
     */
    public String SURVEY_URL = SURVEY_BASE_URL;

    public GetSurveyIntentService(){
        super("GetSurveyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String surveyId = intent.getStringExtra(SURVEY_ID_KEY);
            String languageCodes = intent.getStringExtra(SURVEY_LANGUAGE_CODE_KEY);

            // the service instance is reused across intents, so start from the base URL each time
            SURVEY_URL = SURVEY_BASE_URL;
            // Language codes are appended verbatim as a query parameter only when present and
            // non-empty. For "en,fr" the template becomes /surveys/{surveyID}?language=en,fr,
            // while null or "" leaves /surveys/{surveyID}.
            if (languageCodes != null && !languageCodes.equalsIgnoreCase("")){
                SURVEY_URL = SURVEY_URL + "?language=" + languageCodes;
            }

            SurveyRequest surveyRequest = new SurveyRequest(surveyId);

            getDistributedMessage(surveyRequest);
        }
    }

    /**
     * Sends exactly one broadcast per call: the parsed SurveyResponse under "response" on success,
     * otherwise is_error true plus a code and message.
     */
    private void getDistributedMessage(SurveyRequest request){
        RestTemplate restTemplate;
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.survey");

        if(request != null) {
            restTemplate = RestTemplateFactory.getAuthRestTemplate();

            //Replace any variables in the URL
            Map<String, Object> urlVariables = new HashMap<>();
            // The survey id fills the {surveyID} placeholder when getForEntity expands the URL
            // against the base URL and API name.
            urlVariables.put("surveyID",request.getSurveyId());

            try{
                ResponseEntity<SurveyResponse> responseEntity =
                        restTemplate.getForEntity(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SURVEY_URL,
                                SurveyResponse.class, urlVariables);
                Log.d(TAG, "Survey response entity : " + responseEntity);

                SurveyResponse surveyResponse = responseEntity.getBody();
                Log.d(TAG, "Survey Message response : " + surveyResponse);


                broadcastIntent.putExtra("response", surveyResponse);
            }
            catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            }
            catch (Exception e){
                // This branch also logs the stack trace; the broadcast code is the fixed text
                // "Exception Occurred." and the message may be null.
                Log.d(TAG, String.valueOf(e.getMessage()), e);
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
