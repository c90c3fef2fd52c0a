package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to removing a discount; its content is not read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveResponse implements Parcelable {

    /**
     * Unknown properties are ignored, so any JSON reply maps to this empty object.
     */
    public static final Parcelable.Creator<OrderOfferRemoveResponse> CREATOR = new Parcelable.Creator<OrderOfferRemoveResponse>() {
        @Override
        public OrderOfferRemoveResponse createFromParcel(Parcel in) {
            return new OrderOfferRemoveResponse(in);
        }

        @Override
        public OrderOfferRemoveResponse[] newArray(int size) {
            return new OrderOfferRemoveResponse[size];
        }
    };

    /**
     * Creates an empty response.
     */
    public OrderOfferRemoveResponse() {
    }

    /**
     * Creates an empty response from a parcel, which holds no fields.
     */
    protected OrderOfferRemoveResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the empty Parcel constructor; both must change together if fields
     * are added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
