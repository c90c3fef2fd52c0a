/*
 * Wraps the title shown for a survey choice. Jackson fills it through the setter and ignores any
 * other keys in the JSON. The parcel form is just the single title string.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The display text of a survey choice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceDisplayInfo implements Parcelable {

    public static final Parcelable.Creator<ChoiceDisplayInfo> CREATOR = new Parcelable.Creator<ChoiceDisplayInfo>() {
        public ChoiceDisplayInfo createFromParcel(Parcel source) {
            return new ChoiceDisplayInfo(source);
        }

        public ChoiceDisplayInfo[] newArray(int size) {
            return new ChoiceDisplayInfo[size];
        }
    };

    private String title;

    public ChoiceDisplayInfo() {
    }

    /**
     * Reads the one string that writeToParcel writes, so a null title comes back as null.
     */
    private ChoiceDisplayInfo(Parcel in) {
        title = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
