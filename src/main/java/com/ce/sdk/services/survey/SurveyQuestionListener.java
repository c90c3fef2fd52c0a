package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GetSurveyQuestionService.getSurvey.
 */
public interface SurveyQuestionListener {

    /**
     * Called with the survey; it may be null when the server sent no body.
     */
    void onSurveyQuestionServiceSuccess(SurveyResponse surveyResponse);

    /**
     * Called when the survey could not be fetched.
     */
    void onSurveyQuestionServiceError(IncentivioException incentivioException);
}
