/*
 * Holds an active flag and an optional list of title strings, filled by Jackson or rebuilt from a
 * Parcel while an AppConfigResponse is being read. The parcel form is the flag as an int, written
 * 0 for true and 1 for false, then a presence byte, and the list only when that byte is 1.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomCatalog implements Parcelable {

    private boolean isActive;
    private List<String> customCatalogTitle;

    public CustomCatalog() {
        //empty constructor
    }

    /**
     * Private, so only CREATOR builds an instance from a parcel. The reads follow writeToParcel's
     * order: a null list stays null, and an empty one comes back as an empty list.
     */
    private CustomCatalog(Parcel parcel){
        this.isActive = parcel.readInt() == 0;
        byte customCatalogTitleNull = parcel.readByte();
        if(customCatalogTitleNull == 0x01){
            this.customCatalogTitle = new ArrayList<>();
            parcel.readList(this.customCatalogTitle, String.class.getClassLoader());
        }else
            this.customCatalogTitle = null;

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.isActive ? 0 : 1);
        if (this.customCatalogTitle == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.customCatalogTitle);
        }
    }

    public static final Parcelable.Creator<CustomCatalog> CREATOR = new Parcelable.Creator<CustomCatalog>(){

        @Override
        public CustomCatalog createFromParcel(Parcel parcel) {
            return new CustomCatalog(parcel);
        }

        @Override
        public CustomCatalog[] newArray(int i) {
            return new CustomCatalog[i];
        }
    };

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getCustomCatalogTitle() {
        return customCatalogTitle;
    }

    public void setCustomCatalogTitle(List<String> customCatalogTitle) {
        this.customCatalogTitle = customCatalogTitle;
    }
}
