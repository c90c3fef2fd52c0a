package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that redeems a distributed offer, by its ID or by the code scanned from its QR code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferRedeemRequest implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds the request through the private Parcel constructor.
     */
    public static final Parcelable.Creator<DistributedOfferRedeemRequest> CREATOR = new Parcelable.Creator<DistributedOfferRedeemRequest>() {
        public DistributedOfferRedeemRequest createFromParcel(Parcel source) {
            return new DistributedOfferRedeemRequest(source);
        }

        public DistributedOfferRedeemRequest[] newArray(int size) {
            return new DistributedOfferRedeemRequest[size];
        }
    };

    /**
     * Usually only one of the two is set. The other stays null and is parcelled as null.
     */
    private String distributedOfferId;
    private String offerCode;

    /**
     * Creates the request; either value may be null when the other one is used.
     */
    public DistributedOfferRedeemRequest(String distributedOfferId, String offerCode) {
        this.distributedOfferId = distributedOfferId;
        this.offerCode = offerCode;
    }

    /**
     * Reads in the same order that writeToParcel writes: the id, then the code.
     */
    private DistributedOfferRedeemRequest(Parcel in) {
        distributedOfferId = in.readString();
        offerCode = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferCode() {
        return offerCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(offerCode);
    }
}
