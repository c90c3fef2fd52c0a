/*
 * Represents a fetched survey: its ID, its name, its questions and its survey-level display texts.
 * Jackson builds it from JSON and skips unknown keys. It is the root of a Parcelable tree:
 * parceling writes the two strings and then typed lists of Question and SurveyDisplayInfo, and
 * each Question in turn parcels its own choices and display infos. The private constructor must
 * read the four values in the same order writeToParcel writes them.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A survey with its questions and display texts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyResponse implements Parcelable {

    public static final Parcelable.Creator<SurveyResponse> CREATOR = new Parcelable.Creator<SurveyResponse>() {
        public SurveyResponse createFromParcel(Parcel source) {
            return new SurveyResponse(source);
        }

        public SurveyResponse[] newArray(int size) {
            return new SurveyResponse[size];
        }
    };

    private String surveyId;
    private String name;
    private List<Question> questions;
    private List<SurveyDisplayInfo> surveyDisplayInfos;

    public SurveyResponse() {
    }

    private SurveyResponse(Parcel in) {
        surveyId = in.readString();
        name = in.readString();
        // Question.CREATOR rebuilds each question together with its nested lists; a null list
        // written by writeTypedList comes back as null rather than empty.
        questions = in.createTypedArrayList(Question.CREATOR);
        surveyDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public List<SurveyDisplayInfo> getSurveyDisplayInfos() {
        return surveyDisplayInfos;
    }

    public void setSurveyDisplayInfos(List<SurveyDisplayInfo> surveyDisplayInfos) {
        this.surveyDisplayInfos = surveyDisplayInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(surveyId);
        dest.writeString(name);
        dest.writeTypedList(questions);
        dest.writeTypedList(surveyDisplayInfos);
    }
}
