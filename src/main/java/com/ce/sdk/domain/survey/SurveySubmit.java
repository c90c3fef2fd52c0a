/*
 * Wraps the list of survey answers to be submitted, and parcels that single list so it can be
 * passed between Android components.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SurveySubmit implements Parcelable {

    private List<Answer> answers;


    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }


    public SurveySubmit(Parcel source) {
        // readList adds into the list it is given, so a new list is created first. Answer's class
        // loader is used to rebuild its elements, mirroring writeList in writeToParcel.
        answers = new ArrayList<Answer>();
        source.readList(answers, Answer.class.getClassLoader());

    }

    public SurveySubmit(List<Answer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(answers);
    }

    public static final Parcelable.Creator<SurveySubmit> CREATOR = new Parcelable.Creator<SurveySubmit>() {
        @Override
        public SurveySubmit createFromParcel(Parcel source) {
            return new SurveySubmit(source);
        }

        @Override
        public SurveySubmit[] newArray(int size) {
            return new SurveySubmit[size];
        }
    };
}
