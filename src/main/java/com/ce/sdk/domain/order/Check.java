package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A check of a closed order, with the payments made on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Check implements Parcelable {

    /**
     * Android uses this to rebuild a check; the constructor it calls must mirror writeToParcel.
     */
    public static final Parcelable.Creator<Check> CREATOR = new Parcelable.Creator<Check>() {
        @Override
        public Check createFromParcel(Parcel in) {
            return new Check(in);
        }

        @Override
        public Check[] newArray(int size) {
            return new Check[size];
        }
    };

    private List<Payment> payments;

    /**
     * Creates an empty check.
     */
    public Check() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Check(Parcel in) {
        // A null payments list comes back as null, not as an empty list.
        this.payments = in.createTypedArrayList(Payment.CREATOR);
    }

    /**
     * Returns the payments.
     */
    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * Sets the payments.
     */
    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each payment is written with its own writeToParcel, so Payment must be Parcelable.
        dest.writeTypedList(this.payments);
    }
}
