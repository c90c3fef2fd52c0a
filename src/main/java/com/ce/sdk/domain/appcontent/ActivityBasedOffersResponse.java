/*
 * Wraps the offers granted for an activity, set by Jackson through setOffers. Its Parcel form is
 * an int flag and then, when the list is non-null, the list itself, in which each element is a
 * Parcelable DistributedOfferResponse.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers granted for an activity: {"offers": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedOffersResponse implements Parcelable {

    public static final Parcelable.Creator<ActivityBasedOffersResponse> CREATOR = new Parcelable.Creator<ActivityBasedOffersResponse>() {
        @Override
        public ActivityBasedOffersResponse createFromParcel(Parcel in) {
            return new ActivityBasedOffersResponse(in);
        }

        @Override
        public ActivityBasedOffersResponse[] newArray(int size) {
            return new ActivityBasedOffersResponse[size];
        }
    };

    private List<DistributedOfferResponse> offers;

    /**
     * Creates an empty reply.
     */
    public ActivityBasedOffersResponse() {
    }

    /**
     * Reads the list written by writeToParcel; a null list stays null.
     */
    protected ActivityBasedOffersResponse(Parcel in) {
        // Reads the flag written by writeToParcel. Only 1 creates a list, so a null list stays
        // null and nothing further is read.
        if (in.readInt() == 1) {
            this.offers = new ArrayList<>();
            // The DistributedOfferResponse class loader lets readList find that class's CREATOR
            // for each element.
            in.readList(this.offers, DistributedOfferResponse.class.getClassLoader());
        }
    }

    /**
     * Returns the granted offers; null when the server sent none.
     */
    public List<DistributedOfferResponse> getOffers() {
        return offers;
    }

    /**
     * Sets the offers.
     */
    public void setOffers(List<DistributedOfferResponse> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null offers list writes only 0. An empty list writes 1 and then a zero-length list,
        // and it reads back as an empty list rather than null.
        dest.writeInt(this.offers == null ? 0 : 1);
        if (this.offers != null) {
            dest.writeList(this.offers);
        }
    }
}
