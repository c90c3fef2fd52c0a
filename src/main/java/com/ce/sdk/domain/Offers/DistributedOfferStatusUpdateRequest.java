/*
 * Pairs a distributed offer id with a target status and makes the pair Parcelable so it can be
 * passed between components. Both values are fixed in the constructor and have only getters. The
 * Parcel constructor reads them back in the order writeToParcel writes them.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that changes the status of one distributed offer (for example READ or DELETED).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferStatusUpdateRequest implements Parcelable {

    public static final Parcelable.Creator<DistributedOfferStatusUpdateRequest> CREATOR = new Parcelable.Creator<DistributedOfferStatusUpdateRequest>() {
        public DistributedOfferStatusUpdateRequest createFromParcel(Parcel source) {
            return new DistributedOfferStatusUpdateRequest(source);
        }

        public DistributedOfferStatusUpdateRequest[] newArray(int size) {
            return new DistributedOfferStatusUpdateRequest[size];
        }
    };

    /**
     * With no setters, these fields change after construction only when a new instance is read
     * from a Parcel.
     */
    private String distributedOfferId;
    private String status;

    /**
     * Creates the request for the given offer and status.
     */
    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String status) {
        // The status string is stored as given; nothing here checks it against a fixed set of
        // values.
        this.distributedOfferId = distributedOfferId;
        this.status = status;
    }

    /**
     * Reads distributedOfferId and then status, the order writeToParcel uses.
     */
    private DistributedOfferStatusUpdateRequest(Parcel in) {
        distributedOfferId = in.readString();
        status = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(status);
    }
}
