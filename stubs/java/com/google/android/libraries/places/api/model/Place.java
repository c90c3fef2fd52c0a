// Plain stand-in for Google Places' Place (the Places SDK is not served): only what the app calls.
package com.google.android.libraries.places.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Place
 * <p/>
 * A place picked in the stand-in autocomplete: its id, name, address and coordinates. It has no
 * phone number or website.
 */
public final class Place implements Parcelable {

    /**
     * The fields an autocomplete request asks for.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            String address = in.readString();
            LatLng latLng = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
            return new Place(id, name, address, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    /**
     * Creates a place; used by the stand-in autocomplete screen.
     */
    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Always null: the stand-in knows no phone numbers.
     */
    public String getPhoneNumber() {
        return null;
    }

    /**
     * Always null: the stand-in knows no websites.
     */
    public Uri getWebsiteUri() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(latLng != null ? 1 : 0);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }

    @Override
    public String toString() {
        return "Place{" + name + ", " + address + ", " + latLng + "}";
    }
}
