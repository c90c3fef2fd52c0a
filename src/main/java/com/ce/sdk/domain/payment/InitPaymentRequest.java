package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the init-payment call. The attributes hold CLIENT_ID and, for a signed-in user, USER_ID.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentRequest implements Parcelable {

    /**
     * Declared as HashMap rather than Map so that writeToParcel can hand it to writeSerializable.
     */
    private HashMap<String, String> attributes;
    private String merchantId;
    private String locationId;
    private String orderId;
    private String billingZipCode;

    /**
     * Creates the request for one order.
     *
     * @param attributes CLIENT_ID and, when signed in, USER_ID
     * @param merchantId the merchant of the order
     * @param locationId the store of the order
     * @param orderId    the order to pay
     */
    public InitPaymentRequest(HashMap<String, String> attributes, String merchantId, String locationId, String orderId) {
        // Keeps the caller's map itself, not a copy, so later changes to that map show in this
        // request.
        this.attributes = attributes;
        this.merchantId = merchantId;
        this.locationId = locationId;
        this.orderId = orderId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    protected InitPaymentRequest(Parcel in) {
        // Unchecked cast; it holds because writeToParcel always writes this field as a HashMap or
        // null.
        attributes = (HashMap<String, String>) in.readSerializable();
        merchantId = in.readString();
        locationId = in.readString();
        orderId = in.readString();
        // The only field the constructor leaves out; it stays null until setBillingZipCode.
        billingZipCode = in.readString();
    }

    public static final Creator<InitPaymentRequest> CREATOR = new Creator<InitPaymentRequest>() {
        @Override
        public InitPaymentRequest createFromParcel(Parcel in) {
            return new InitPaymentRequest(in);
        }

        @Override
        public InitPaymentRequest[] newArray(int size) {
            return new InitPaymentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(attributes);
        dest.writeString(merchantId);
        dest.writeString(locationId);
        dest.writeString(orderId);
        dest.writeString(billingZipCode);
    }

    /**
     * Returns the request attributes (CLIENT_ID, USER_ID).
     */
    public Map<String, String> getAttributes() {
        // The same map the request holds, so changes to it change the request.
        return attributes;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBillingZipCode() {
        return billingZipCode;
    }

    /**
     * Sets the billing postal code returned by a card screen.
     */
    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }
}
