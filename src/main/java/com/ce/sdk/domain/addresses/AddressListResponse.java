/*
 * Wraps the saved delivery addresses, filled by Jackson through the no-arg constructor and the
 * setter while unknown properties are ignored. The list is the only field, so its Parcel form is
 * just a typed list. writeTypedList writes it, and createTypedArrayList reads it back using
 * Address.CREATOR.
 */
package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The saved delivery addresses of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressListResponse implements Parcelable {

    public static final Parcelable.Creator<AddressListResponse> CREATOR = new Parcelable.Creator<AddressListResponse>() {
        @Override
        public AddressListResponse createFromParcel(Parcel in) {
            return new AddressListResponse(in);
        }

        @Override
        public AddressListResponse[] newArray(int size) {
            return new AddressListResponse[size];
        }
    };

    private List<Address> deliveryAddressList;

    /**
     * Creates an empty response.
     */
    public AddressListResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AddressListResponse(Parcel in) {
        // A list written as null comes back as null, while an empty list comes back as an empty
        // ArrayList, so callers must handle both cases.
        this.deliveryAddressList = in.createTypedArrayList(Address.CREATOR);
    }

    /**
     * Returns the saved addresses.
     */
    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }

    /**
     * Sets the saved addresses.
     */
    public void setDeliveryAddressList(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Address is written without its class name, so the reader has to use
        // Address.CREATOR. Changing the element type means changing both sides.
        dest.writeTypedList(this.deliveryAddressList);
    }
}
