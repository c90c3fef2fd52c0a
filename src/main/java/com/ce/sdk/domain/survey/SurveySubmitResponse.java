/*
 * Stands for a survey submission result with no fields. writeToParcel writes nothing and the
 * parcel constructor reads nothing, so the two stay in step, and a parceled instance comes back as
 * a new empty object.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a survey submission. The server's reply carries nothing that is used.
 */
public class SurveySubmitResponse implements Parcelable {

    public static final Parcelable.Creator<SurveySubmitResponse> CREATOR = new Parcelable.Creator<SurveySubmitResponse>() {
        public SurveySubmitResponse createFromParcel(Parcel source) {
            return new SurveySubmitResponse(source);
        }

        public SurveySubmitResponse[] newArray(int size) {
            return new SurveySubmitResponse[size];
        }
    };

    public SurveySubmitResponse() {
    }

    private SurveySubmitResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
