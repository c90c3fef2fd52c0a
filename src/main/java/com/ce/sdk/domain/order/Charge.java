package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One charge of an order, with its amount in currency units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Charge implements Parcelable {

    public static final Parcelable.Creator<Charge> CREATOR = new Parcelable.Creator<Charge>() {
        @Override
        public Charge createFromParcel(Parcel in) {
            return new Charge(in);
        }

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }
    };

    /**
     * May be null; a description written as null is read back as null.
     */
    private String chargeDescription;
    /**
     * Whole and fractional currency units, for example 2.5 for two and a half. Stays 0.0 when the
     * reply omits it.
     */
    private double displayChargeApplied;

    /**
     * Creates an empty charge.
     */
    public Charge() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Charge(Parcel in) {
        // Reads fields in the order writeToParcel writes them: description first, then amount.
        this.chargeDescription = in.readString();
        this.displayChargeApplied = in.readDouble();
    }

    /**
     * Returns the charge description.
     */
    public String getChargeDescription() {
        return chargeDescription;
    }

    /**
     * Sets the charge description.
     */
    public void setChargeDescription(String chargeDescription) {
        this.chargeDescription = chargeDescription;
    }

    /**
     * Returns the charge amount, in currency units.
     */
    public double getDisplayChargeApplied() {
        return displayChargeApplied;
    }

    /**
     * Sets the charge amount, in currency units.
     */
    public void setDisplayChargeApplied(double displayChargeApplied) {
        this.displayChargeApplied = displayChargeApplied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chargeDescription);
        // writeDouble keeps the full 64-bit value, so the amount round-trips without rounding.
        dest.writeDouble(this.displayChargeApplied);
    }
}
