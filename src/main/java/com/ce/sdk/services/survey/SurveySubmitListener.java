package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of SubmitSurveyAnswersService.submitSurvey.
 */
public interface SurveySubmitListener {

    /**
     * Called when the answers were submitted.
     */
    void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse);

    /**
     * Called when the answers could not be submitted.
     */
    void onSurveySubmitServiceError(IncentivioException incentivioException);
}
