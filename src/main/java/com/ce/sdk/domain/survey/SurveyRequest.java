package com.ce.sdk.domain.survey;

/**
 * Names the survey to fetch.
 */
public class SurveyRequest {

    /**
     * Set only in the constructor and never changed, since there is no setter.
     */
    private String surveyId;

    /**
     * Creates the request for the given survey.
     */
    public SurveyRequest(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyId() {
        return surveyId;
    }
}
