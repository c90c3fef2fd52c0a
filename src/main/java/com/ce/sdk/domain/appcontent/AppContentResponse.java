package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Reply of the app content and app offers calls. Only the offer list is read: the offers call
 * broadcasts it on its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentResponse implements Parcelable {

    public static final Parcelable.Creator<AppContentResponse> CREATOR = new Parcelable.Creator<AppContentResponse>() {
        @Override
        public AppContentResponse createFromParcel(Parcel in) {
            return new AppContentResponse(in);
        }

        @Override
        public AppContentResponse[] newArray(int size) {
            return new AppContentResponse[size];
        }
    };

    /**
     * The class annotation makes Jackson skip every other key, so only this list survives. It
     * stays null when the reply has no "offerList" key.
     */
    private ArrayList<DistributedOfferResponse> offerList;

    /**
     * Creates an empty reply.
     */
    public AppContentResponse() {
    }

    /**
     * Reads the list written by writeToParcel; a null list stays null.
     */
    protected AppContentResponse(Parcel in) {
        // The int read first is a presence flag: 1 means a list follows and 0 means the list was
        // null. An empty list comes back empty, not null.
        if (in.readInt() == 1) {
            this.offerList = new ArrayList<>();
            in.readList(this.offerList, DistributedOfferResponse.class.getClassLoader());
        }
    }

    /**
     * Returns the offers; null when the server sent none.
     */
    public ArrayList<DistributedOfferResponse> getOfferList() {
        return offerList;
    }

    /**
     * Sets the offers.
     */
    public void setOfferList(ArrayList<DistributedOfferResponse> offerList) {
        this.offerList = offerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first, and the list is written only when the flag is 1, so the constructor
        // above reads exactly what is here.
        dest.writeInt(this.offerList == null ? 0 : 1);
        if (this.offerList != null) {
            dest.writeList(this.offerList);
        }
    }
}
