/*
 * Holds one store catalog so it can be read from JSON and passed between Android components as a
 * Parcelable. When Jackson reads it, it uses the no-argument constructor and setters and skips
 * JSON fields the class does not declare. For parceling, writeToParcel writes the id, display
 * texts, rank and groups in a fixed order, and the private constructor reads them back in that
 * same order, so the two must always change together.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A menu catalog of a store: its display texts, its rank among the catalogs and its groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResponse implements Parcelable {

    /**
     * Must stay public, static and named CREATOR, as the Parcelable contract requires for
     * rebuilding instances from a parcel.
     */
    public static final Parcelable.Creator<CatalogResponse> CREATOR = new Parcelable.Creator<CatalogResponse>() {
        public CatalogResponse createFromParcel(Parcel source) {
            return new CatalogResponse(source);
        }

        public CatalogResponse[] newArray(int size) {
            return new CatalogResponse[size];
        }
    };

    private String catalogId;

    private List<DisplayInfo> displayInfo;

    private int displayRank;

    private List<GroupResponse> groups;

    public CatalogResponse() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch would shift
     * every later read; a list written as null by writeTypedList comes back as null, not empty.
     */
    private CatalogResponse(Parcel parcel) {
        catalogId = parcel.readString();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        displayRank = parcel.readInt();
        groups = parcel.createTypedArrayList(GroupResponse.CREATOR);
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    public List<GroupResponse> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupResponse> groups) {
        this.groups = groups;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catalogId);
        dest.writeTypedList(displayInfo);
        dest.writeInt(displayRank);
        dest.writeTypedList(groups);
    }
}
