package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to applying a discount; its content is not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyResponse implements Parcelable {

    /**
     * Unknown properties are ignored, so any JSON reply maps to this empty object.
     */
    public static final Parcelable.Creator<OrderOfferApplyResponse> CREATOR = new Parcelable.Creator<OrderOfferApplyResponse>() {
        @Override
        public OrderOfferApplyResponse createFromParcel(Parcel in) {
            return new OrderOfferApplyResponse(in);
        }

        @Override
        public OrderOfferApplyResponse[] newArray(int size) {
            return new OrderOfferApplyResponse[size];
        }
    };

    /**
     * Creates an empty response.
     */
    public OrderOfferApplyResponse() {
    }

    /**
     * Creates an empty response from a parcel, which holds no fields.
     */
    protected OrderOfferApplyResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the empty Parcel constructor; a field added to one side must be
     * added to the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
