package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that changes the status of one distributed offer. The status is set by the service
 * that sends it (saved, redeemed or deleted).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferStatusUpdateRequest implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds the request through the private Parcel constructor.
     */
    public static final Parcelable.Creator<OfferStatusUpdateRequest> CREATOR = new Parcelable.Creator<OfferStatusUpdateRequest>() {
        public OfferStatusUpdateRequest createFromParcel(Parcel source) {
            return new OfferStatusUpdateRequest(source);
        }

        public OfferStatusUpdateRequest[] newArray(int size) {
            return new OfferStatusUpdateRequest[size];
        }
    };

    private String distributedOfferId;
    /**
     * Null until setRedeemStatus is called. A null status is still parcelled and read back as
     * null.
     */
    private String redeemStatus;

    /**
     * Creates the request for the given distributed offer.
     */
    public OfferStatusUpdateRequest(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    /**
     * Reads in the same order that writeToParcel writes: the id, then the status.
     */
    private OfferStatusUpdateRequest(Parcel in) {
        distributedOfferId = in.readString();
        redeemStatus = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(redeemStatus);
    }
}
