package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveyQuestionListener;
import com.ce.sdk.services.survey.SurveySubmitListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class SurveyServicesTest extends SdkServiceTestSupport {

    @Test
    public void aSurveyIsReadAndAnsweredOnceItsMandatoryQuestionIs() throws Exception {
        signIn();
        GetSurveyQuestionService survey = bind(GetSurveyQuestionService.class);
        survey.setSurveyQuestionListener(listener(SurveyQuestionListener.class));
        survey.getSurvey("survey-1", "EN");
        assertEquals("How was your food?", this.<SurveyResponse>answer("onSurveyQuestionServiceSuccess").getQuestions().get(0).getText());

        SubmitSurveyAnswersService submit = bind(SubmitSurveyAnswersService.class);
        submit.setSubmitMessageListener(listener(SurveySubmitListener.class));
        ArrayList<Answer> answers = new ArrayList<>();
        submit.submitSurvey("survey-1", answers);
        assertError("onSurveySubmitServiceError", "MANDATORY_QUESTION_NOT_ANSWERED");
        Answer answer = new Answer();
        answer.setQuestionId("q-1");
        answer.setChoiceIds(Collections.singletonList("c-1-1"));
        answers.add(answer);
        submit.submitSurvey("survey-1", answers);
        answer("onSurveySubmitServiceSuccess");
    }
}
