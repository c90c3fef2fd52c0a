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

import com.ce.sdk.core.services.survey.SubmitSurveyIntentService;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * SubmitSurveyAnswersService
 * <p/>
 * Bound service that submits the answers of a survey through SubmitSurveyIntentService and hands
 * the reply to its listener.
 *
 * @see SubmitSurveyIntentService
 */
public class SubmitSurveyAnswersService extends Service {

    private static final String TAG = SubmitSurveyAnswersService.class.getSimpleName();

    /**
     * The action and key SubmitSurveyIntentService answers with. The key is "response", not
     * BroadcastKeys.SURVEY_RESPONSE_KEY.
     */
    private static final String BROADCAST_ACTION_SURVEY_SUBMIT = "com.incentivio.sdk.core.survey.submit";
    private static final String SURVEY_SUBMIT_RESPONSE_KEY = "response";

    private LocalBinder<SubmitSurveyAnswersService> binder;
    private SurveySubmitListener surveySubmitListener;

    /**
     * Registered for the whole life of the service. A reply that arrives while no listener is set
     * is dropped.
     */
    private BroadcastReceiver surveySubmitBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            Log.d(TAG, "Survey submit broadcast received.");
            if (surveySubmitListener == null) {
                return;
            }
            // A key that is present but holds null counts as no response. This differs from
            // GetSurveyQuestionService, which reports success with null in that case.
            SurveySubmitResponse response = data != null ? (SurveySubmitResponse) data.getParcelable(SURVEY_SUBMIT_RESPONSE_KEY) : null;
            if (response != null) {
                surveySubmitListener.onSurveySubmitServiceSuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                surveySubmitListener.onSurveySubmitServiceError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                surveySubmitListener.onSurveySubmitServiceError(new IncentivioException(1003, "Empty Response", "Survey submit response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The receiver is registered in onCreate, so it is in place before a bound client can
        // submit.
        LocalBroadcastManager.getInstance(this).registerReceiver(surveySubmitBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_SURVEY_SUBMIT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(surveySubmitBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for submit replies; null stops them.
     */
    public void setSubmitMessageListener(SurveySubmitListener surveySubmitListener) {
        this.surveySubmitListener = surveySubmitListener;
    }

    /**
     * Submits the answers of a survey. The reply goes to the listener set with
     * setSubmitMessageListener.
     *
     * @param surveyId the survey
     * @param answers  the answers to send
     */
    public void submitSurvey(String surveyId, ArrayList<Answer> answers) {
        // This call never checks for a listener and never throws. If none is set when the reply
        // comes, the receiver drops it and the caller gets no result.
        Intent intent = new Intent(this, SubmitSurveyIntentService.class);
        intent.putExtra(SubmitSurveyIntentService.SURVEY_ID_KEY, surveyId);
        // The answers travel as a parcelled list, so each Answer must survive parcelling.
        intent.putParcelableArrayListExtra(SubmitSurveyIntentService.SURVEY_SUBMIT_KEY, answers);
        startService(intent);
    }
}
