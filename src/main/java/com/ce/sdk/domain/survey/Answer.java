/*
 * Records the user's answer to one question, keyed by the question ID, with either a list of
 * chosen choice IDs or a free text. It is filled by the setters or by Jackson. It is parceled as
 * question ID, choice list and then text, and the private constructor reads them back in that
 * order.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The user's answer to one survey question: the chosen choice IDs, or a text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Parcelable {

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    private String questionId;
    private List<String> choiceIds;
    private String textAnswer;

    public Answer() {
    }

    private Answer(Parcel in) {
        questionId = in.readString();
        // createStringArrayList matches writeStringList, so a null list written as null is read
        // back as null; callers must handle both a null and an empty choice list.
        choiceIds = in.createStringArrayList();
        textAnswer = in.readString();
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getChoiceIds() {
        return choiceIds;
    }

    public void setChoiceIds(List<String> choiceIds) {
        this.choiceIds = choiceIds;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeStringList(choiceIds);
        dest.writeString(textAnswer);
    }
}
