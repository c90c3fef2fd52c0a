package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to creating or updating an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse implements Parcelable {

    /**
     * Android uses this to rebuild the response; the constructor it calls must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<CreateOrderResponse> CREATOR = new Parcelable.Creator<CreateOrderResponse>() {
        @Override
        public CreateOrderResponse createFromParcel(Parcel in) {
            return new CreateOrderResponse(in);
        }

        @Override
        public CreateOrderResponse[] newArray(int size) {
            return new CreateOrderResponse[size];
        }
    };

    private String orderId;

    /**
     * Creates an empty response.
     */
    public CreateOrderResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected CreateOrderResponse(Parcel in) {
        // A null id round-trips as null, so a reply without an id stays distinguishable from one
        // with an id.
        this.orderId = in.readString();
    }

    /**
     * Returns the order id.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the order id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
    }
}
