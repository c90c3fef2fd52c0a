package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment modes allowed for one order type, part of InitPaymentResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfig implements Parcelable {

    /**
     * Order types as the server names them; the app compares name() with its own order type's
     * string form.
     */
    public enum OrderType {
        PICKUP,
        DELIVERY
    }

    private OrderType orderType;
    /**
     * May be null or empty. An empty list means card or Google Pay, per PaymentMode.
     */
    private List<PaymentMode> paymentModes;

    public PaymentConfig() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: order type, then the mode list
     * (size -1 for null).
     */
    protected PaymentConfig(Parcel in) {
        String type = in.readString();
        // A name that is not an OrderType constant makes valueOf throw IllegalArgumentException.
        orderType = type != null ? OrderType.valueOf(type) : null;
        // -1 means a null list. Zero gives an empty list, which differs in meaning from null.
        int size = in.readInt();
        if (size >= 0) {
            paymentModes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                String mode = in.readString();
                // Null entries are kept as null in their place.
                paymentModes.add(mode != null ? PaymentMode.valueOf(mode) : null);
            }
        }
    }

    public static final Creator<PaymentConfig> CREATOR = new Creator<PaymentConfig>() {
        @Override
        public PaymentConfig createFromParcel(Parcel in) {
            return new PaymentConfig(in);
        }

        @Override
        public PaymentConfig[] newArray(int size) {
            return new PaymentConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order type comes first, then the mode count, then one name per mode. The reading
        // constructor follows the same sequence.
        dest.writeString(orderType != null ? orderType.name() : null);
        if (paymentModes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(paymentModes.size());
            for (PaymentMode mode : paymentModes) {
                dest.writeString(mode != null ? mode.name() : null);
            }
        }
    }

    /**
     * Returns the order type this config applies to.
     */
    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the allowed payment modes; the first one decides.
     */
    public List<PaymentMode> getPaymentModes() {
        return paymentModes;
    }

    public void setPaymentModes(List<PaymentMode> paymentModes) {
        this.paymentModes = paymentModes;
    }
}
