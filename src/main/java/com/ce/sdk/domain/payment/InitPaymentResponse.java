package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply of the init-payment call: the payment provider's settings as text attributes (keys,
 * tokens, URLs, "androidpayenabled", "currencycode") and the payment configs per order type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentResponse implements Parcelable {

    /**
     * Null when the JSON has no attributes; the parcel keeps null distinct from an empty map.
     */
    private Map<String, String> attributes;
    private List<PaymentConfig> paymentConfigs;

    public InitPaymentResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the attribute count (-1 for null)
     * and its key/value pairs, then the configs.
     */
    protected InitPaymentResponse(Parcel in) {
        // A count of -1 marks a null map. Zero rebuilds an empty one.
        int size = in.readInt();
        if (size >= 0) {
            attributes = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                // The key is read before its value, matching the writer's pair order.
                attributes.put(key, in.readString());
            }
        }
        // A flag byte of 1 means a config list follows. Any other byte leaves the list null.
        if (in.readByte() == 1) {
            paymentConfigs = new ArrayList<>();
            in.readTypedList(paymentConfigs, PaymentConfig.CREATOR);
        }
    }

    public static final Creator<InitPaymentResponse> CREATOR = new Creator<InitPaymentResponse>() {
        @Override
        public InitPaymentResponse createFromParcel(Parcel in) {
            return new InitPaymentResponse(in);
        }

        @Override
        public InitPaymentResponse[] newArray(int size) {
            return new InitPaymentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (attributes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(attributes.size());
            // Pairs are written in HashMap iteration order. Order does not matter because the
            // reader puts them into a new HashMap.
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        if (paymentConfigs == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(paymentConfigs);
        }
    }

    /**
     * Returns the provider attributes; every value is text.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the payment configs, one per order type.
     */
    public List<PaymentConfig> getPaymentConfigs() {
        return paymentConfigs;
    }

    public void setPaymentConfigs(List<PaymentConfig> paymentConfigs) {
        this.paymentConfigs = paymentConfigs;
    }
}
