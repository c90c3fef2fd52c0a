/*
 * Submitting an empty answer list for survey-1 as a signed-in user must reach the error listener
 * with MANDATORY_QUESTION_NOT_ANSWERED.
 */
package com.ce.sdk.services;

import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveySubmitListener;

import org.junit.Test;

import java.util.ArrayList;

public class SurveyServicesTest extends SdkServiceTestSupport {

    @Test
    public void aRefusedSubmitReachesTheErrorListener() throws Exception {
        signIn();
        SubmitSurveyAnswersService submit = bind(SubmitSurveyAnswersService.class);
        submit.setSubmitMessageListener(listener(SurveySubmitListener.class));
        // The list is empty, so no question of the survey is answered.
        submit.submitSurvey("survey-1", new ArrayList<>());
        assertError("onSurveySubmitServiceError", "MANDATORY_QUESTION_NOT_ANSWERED");
    }
}
