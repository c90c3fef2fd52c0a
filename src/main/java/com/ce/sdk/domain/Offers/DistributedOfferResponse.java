/*
 * Holds one distributed offer: its distribution id, offer id, title, two descriptions and status.
 * Jackson fills it through the no-arg constructor and the setters, and unknown JSON properties are
 * skipped. The same object can travel through a Parcel. The private Parcel constructor reads the
 * six strings in the order writeToParcel writes them, so a new field must go at the same position
 * in both.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One offer distributed to the user, as a push, a beacon or a check-in delivers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferResponse implements Parcelable {

    /**
     * Parcel.readList looks up this field when it reads back an offer list holding these objects,
     * as ActivityBasedOffersResponse does.
     */
    public static final Parcelable.Creator<DistributedOfferResponse> CREATOR = new Parcelable.Creator<DistributedOfferResponse>() {
        public DistributedOfferResponse createFromParcel(Parcel source) {
            return new DistributedOfferResponse(source);
        }

        public DistributedOfferResponse[] newArray(int size) {
            return new DistributedOfferResponse[size];
        }
    };

    private String distributedOfferId;
    private String offerId;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String status;

    /**
     * Jackson needs this no-arg constructor to create the object before it calls the setters.
     * Until then, every field is null.
     */
    public DistributedOfferResponse() {
    }

    /**
     * The order is distributedOfferId, offerId, title, shortDescription, longDescription and then
     * status, matching writeToParcel. A mismatch would put values in the wrong fields with no
     * error, because all six are strings.
     */
    private DistributedOfferResponse(Parcel in) {
        distributedOfferId = in.readString();
        offerId = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        status = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields the server left out come back as null after the
        // round trip.
        dest.writeString(distributedOfferId);
        dest.writeString(offerId);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(status);
    }
}
