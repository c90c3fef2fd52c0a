package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Delivery details of an order: the address and the instructions for the driver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryInfo implements Parcelable {

    /**
     * Android uses this to rebuild the delivery info; the constructor it calls must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<DeliveryInfo> CREATOR = new Parcelable.Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };

    private Address deliveryAddress;
    private String deliveryInstructions;

    /**
     * Creates an empty delivery info.
     */
    public DeliveryInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected DeliveryInfo(Parcel in) {
        // The address is read first because it is written first. Its class loader lets Android
        // find Address. A null address round-trips as null.
        this.deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        this.deliveryInstructions = in.readString();
    }

    /**
     * Returns the delivery address.
     */
    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Sets the delivery address.
     */
    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * Returns the delivery instructions.
     */
    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    /**
     * Sets the delivery instructions.
     */
    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Address must itself be Parcelable. The flags are passed on to it, and the instructions
        // must stay after it.
        dest.writeParcelable(this.deliveryAddress, flags);
        dest.writeString(this.deliveryInstructions);
    }
}
