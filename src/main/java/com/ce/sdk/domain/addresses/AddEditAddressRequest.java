package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of the save-address calls: the client id and the addresses to save.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddEditAddressRequest implements Parcelable {

    public static final Parcelable.Creator<AddEditAddressRequest> CREATOR = new Parcelable.Creator<AddEditAddressRequest>() {
        @Override
        public AddEditAddressRequest createFromParcel(Parcel in) {
            return new AddEditAddressRequest(in);
        }

        @Override
        public AddEditAddressRequest[] newArray(int size) {
            return new AddEditAddressRequest[size];
        }
    };

    private String clientId;
    private List<Address> deliveryAddressList;

    /**
     * Creates a request for the given client and addresses.
     */
    public AddEditAddressRequest(String clientId, List<Address> deliveryAddressList) {
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // up in this request.
        this.clientId = clientId;
        this.deliveryAddressList = deliveryAddressList;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AddEditAddressRequest(Parcel in) {
        // The client id is read first, then the list, as written. A list written as null comes
        // back null, and an empty list comes back empty.
        this.clientId = in.readString();
        this.deliveryAddressList = in.createTypedArrayList(Address.CREATOR);
    }

    /**
     * Returns the client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the addresses to save.
     */
    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);
        // Each Address is flattened through its own writeToParcel, so Address.CREATOR must read
        // back exactly what it writes.
        dest.writeTypedList(this.deliveryAddressList);
    }
}
