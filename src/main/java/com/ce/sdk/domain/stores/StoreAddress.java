/*
 * Holds the two street lines of a store's address. Jackson fills it through the no-argument
 * constructor and the setters. It also travels between Android components as a Parcelable, written
 * as line one and then line two, and the parcel constructor must read them in that same order.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The street address of a store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreAddress implements Parcelable {

    /**
     * Android finds this public static field by name to rebuild instances from a parcel through
     * the private constructor.
     */
    public static final Parcelable.Creator<StoreAddress> CREATOR = new Parcelable.Creator<StoreAddress>() {
        public StoreAddress createFromParcel(Parcel source) {
            return new StoreAddress(source);
        }

        public StoreAddress[] newArray(int size) {
            return new StoreAddress[size];
        }
    };

    private String streetAddress1;

    private String streetAddress2;

    public StoreAddress() {
    }

    private StoreAddress(Parcel parcel) {
        streetAddress1 = parcel.readString();
        streetAddress2 = parcel.readString();
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streetAddress1);
        dest.writeString(streetAddress2);
    }
}
