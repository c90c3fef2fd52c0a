/*
 * Holds the title, short description and long description shown for a survey or a question. It is
 * nested inside SurveyResponse and Question as a list element. Jackson fills it through the
 * setters and ignores unknown keys. As a Parcelable it writes the three strings in a fixed order,
 * which the private constructor reads back.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The display texts of a survey or a question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyDisplayInfo implements Parcelable {

    public static final Parcelable.Creator<SurveyDisplayInfo> CREATOR = new Parcelable.Creator<SurveyDisplayInfo>() {
        public SurveyDisplayInfo createFromParcel(Parcel source) {
            return new SurveyDisplayInfo(source);
        }

        public SurveyDisplayInfo[] newArray(int size) {
            return new SurveyDisplayInfo[size];
        }
    };

    private String title;
    private String shortDescription;
    private String longDescription;

    public SurveyDisplayInfo() {
    }

    /**
     * The order must stay title, short, long to match writeToParcel; Question and SurveyResponse
     * rebuild their lists of these through CREATOR, so a mismatch would swap the texts in every
     * element.
     */
    private SurveyDisplayInfo(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
    }
}
