/*
 * Holds one set of display texts and an image reference for a store, and a Store keeps a list of
 * these. It is read from JSON, where unknown properties are skipped, and passed as a Parcel of
 * three strings.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Localised display texts and image of a store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

    public static final Parcelable.Creator<DisplayInfo> CREATOR = new Parcelable.Creator<DisplayInfo>() {
        public DisplayInfo createFromParcel(Parcel source) {
            return new DisplayInfo(source);
        }

        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };

    private String title;

    private String shortDescription;

    /**
     * Kept as the string the server sends. Nothing in this class checks its form.
     */
    private String smallImage;

    public DisplayInfo() {
    }

    /**
     * Reads the title, the short description and the image in the order that writeToParcel writes
     * them. The two methods must change together.
     */
    private DisplayInfo(Parcel parcel) {
        title = parcel.readString();
        shortDescription = parcel.readString();
        smallImage = parcel.readString();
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

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the three strings may be null, and Parcel writes null strings so that they read
        // back as null.
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(smallImage);
    }
}
