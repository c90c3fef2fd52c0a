// Plain stand-in for Braintree's PaymentMethodNonce (Braintree's servers cannot be reached).
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PaymentMethodNonce
 * <p/>
 * The one-time reference to a payment method that the app sends instead of card details.
 */
public class PaymentMethodNonce implements Parcelable {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    protected PaymentMethodNonce(Parcel in) {
        nonce = in.readString();
    }

    public static final Creator<PaymentMethodNonce> CREATOR = new Creator<PaymentMethodNonce>() {
        @Override
        public PaymentMethodNonce createFromParcel(Parcel in) {
            return new PaymentMethodNonce(in);
        }

        @Override
        public PaymentMethodNonce[] newArray(int size) {
            return new PaymentMethodNonce[size];
        }
    };

    /**
     * Returns the nonce string.
     */
    public String getNonce() {
        return nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
    }

    @Override
    public String toString() {
        return "PaymentMethodNonce{" + nonce + "}";
    }
}
