/*
 * Carries one loyalty card ID, both as a JSON request body and as a Parcel that holds one string.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that links a physical loyalty card to the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointLoyaltyCardIdRequest implements Parcelable {

    public static final Parcelable.Creator<PointLoyaltyCardIdRequest> CREATOR = new Parcelable.Creator<PointLoyaltyCardIdRequest>() {
        public PointLoyaltyCardIdRequest createFromParcel(Parcel source) {
            return new PointLoyaltyCardIdRequest(source);
        }

        public PointLoyaltyCardIdRequest[] newArray(int size) {
            return new PointLoyaltyCardIdRequest[size];
        }
    };

    /**
     * Only the constructors set this field and there is no setter, so the card ID stays as it was
     * passed in.
     */
    private String loyaltyCardId;

    /**
     * Creates the request for the given card ID.
     */
    public PointLoyaltyCardIdRequest(String loyaltyCardId) {
        this.loyaltyCardId = loyaltyCardId;
    }

    /**
     * Reads back the single string that writeToParcel writes. A null card ID stays null.
     */
    private PointLoyaltyCardIdRequest(Parcel in) {
        loyaltyCardId = in.readString();
    }

    public String getLoyaltyCardId() {
        return loyaltyCardId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loyaltyCardId);
    }
}
