/*
 * Holds a title, a short and a long description and two lists of image strings for one entry.
 * Catalogs, groups, option groups and items each keep a list of these. When Jackson reads it, JSON
 * fields the class does not declare are ignored. writeToParcel writes the three strings and then
 * the two string lists, and the private constructor reads them back in that exact order.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Localised display texts and images of a catalog, group or item.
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

    private String longDescription;

    private List<String> smallImage;

    private List<String> mediumImage;

    public DisplayInfo() {
    }

    /**
     * Mirrors writeToParcel field for field; each string list comes back as a new list, or as null
     * when null was written.
     */
    private DisplayInfo(Parcel parcel) {
        title = parcel.readString();
        shortDescription = parcel.readString();
        longDescription = parcel.readString();
        smallImage = parcel.createStringArrayList();
        mediumImage = parcel.createStringArrayList();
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

    public List<String> getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(List<String> smallImage) {
        this.smallImage = smallImage;
    }

    public List<String> getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(List<String> mediumImage) {
        this.mediumImage = mediumImage;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        // writeStringList records a null list as a length of -1, which createStringArrayList turns
        // back into null, so null and empty lists stay distinct.
        dest.writeStringList(smallImage);
        dest.writeStringList(mediumImage);
    }
}
