/*
 * Models one survey question: its ID, type string, text, mandatory flag, choices and display
 * texts. Jackson fills it through the setters and skips unknown JSON keys. The type is kept as a
 * raw string and is not checked here. Choice and SurveyDisplayInfo elements are nested
 * Parcelables, so they are parceled as typed lists after the scalar fields, and the private
 * constructor must read all six values in exactly the order writeToParcel writes them.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One survey question with its choices. The type tells how it is answered (for example single
 * choice, multiple choice or text).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    private String questionId;
    private String questionType;
    private String text;
    private boolean mandatory;
    private List<Choice> choices;
    private List<SurveyDisplayInfo> questionDisplayInfos;

    public Question() {
    }

    private Question(Parcel in) {
        questionId = in.readString();
        questionType = in.readString();
        text = in.readString();
        // The flag travels as one byte, written as 1 for true and 0 for false; the read treats any
        // non-zero byte as true.
        mandatory = in.readByte() != 0;
        // Each typed list is rebuilt with its element type's CREATOR; a null list written by
        // writeTypedList reads back as null.
        choices = in.createTypedArrayList(Choice.CREATOR);
        questionDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public List<SurveyDisplayInfo> getQuestionDisplayInfos() {
        return questionDisplayInfos;
    }

    public void setQuestionDisplayInfos(List<SurveyDisplayInfo> questionDisplayInfos) {
        this.questionDisplayInfos = questionDisplayInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(questionType);
        dest.writeString(text);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        // The lists come after the scalars, in the same order the constructor reads them.
        dest.writeTypedList(choices);
        dest.writeTypedList(questionDisplayInfos);
    }
}
