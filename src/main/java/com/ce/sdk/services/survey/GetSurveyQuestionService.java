package com.ce.sdk.services.survey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.survey.GetSurveyIntentService;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * GetSurveyQuestionService
 * <p/>
 * Bound service that fetches a survey with its questions through GetSurveyIntentService and hands
 * the reply to its listener.
 *
 * @see GetSurveyIntentService
 */
public class GetSurveyQuestionService extends Service {

    private static final String TAG = GetSurveyQuestionService.class.getSimpleName();

    /**
     * The action and key GetSurveyIntentService answers with. The key is "response", not
     * BroadcastKeys.SURVEY_RESPONSE_KEY.
     */
    private static final String BROADCAST_ACTION_SURVEY = "com.incentivio.sdk.core.survey";
    private static final String SURVEY_RESPONSE_KEY = "response";

    private LocalBinder<GetSurveyQuestionService> binder;
    private SurveyQuestionListener surveyQuestionListener;

    /**
     * Registered for the whole life of the service. A reply for a listener that was cleared
     * meanwhile is dropped.
     */
    private BroadcastReceiver surveyBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            Log.d(TAG, "Survey broadcast received.");
            // A reply that arrives after the listener was cleared is dropped.
            if (surveyQuestionListener == null) {
                return;
            }
            // Success is tested first and with containsKey. A response key wins over an error
            // flag, and a key holding null gives success with null, as the listener docs allow.
            if (data != null && data.containsKey(SURVEY_RESPONSE_KEY)) {
                surveyQuestionListener.onSurveyQuestionServiceSuccess((SurveyResponse) data.getParcelable(SURVEY_RESPONSE_KEY));
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                surveyQuestionListener.onSurveyQuestionServiceError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                surveyQuestionListener.onSurveyQuestionServiceError(new IncentivioException(1003, "Empty Response", "Survey response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Only this action is received. It must stay equal to the action GetSurveyIntentService
        // broadcasts, or no reply ever reaches the listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(surveyBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_SURVEY));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(surveyBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for survey replies; null stops them.
     */
    public void setSurveyQuestionListener(SurveyQuestionListener surveyQuestionListener) {
        this.surveyQuestionListener = surveyQuestionListener;
    }

    /**
     * Fetches a survey with its questions.
     *
     * @param surveyId     the survey
     * @param languageCode the language of its texts, or null for the server's default
     * @throws IncentivioException 1002 when no survey listener is set
     */
    public void getSurvey(String surveyId, String languageCode) throws IncentivioException {
        // The listener is checked before starting, since a reply with no listener is dropped by
        // the receiver.
        if (surveyQuestionListener == null) {
            throw new IncentivioException(1002, "SurveyQuestionListener is null", "SurveyQuestionListener is not set.");
        }
        Intent intent = new Intent(this, GetSurveyIntentService.class);
        intent.putExtra(GetSurveyIntentService.SURVEY_ID_KEY, surveyId);
        intent.putExtra(GetSurveyIntentService.SURVEY_LANGUAGE_CODE_KEY, languageCode);
        startService(intent);
    }
}
