package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One tax of an order, with its amount in currency units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tax implements Parcelable {

    public static final Parcelable.Creator<Tax> CREATOR = new Parcelable.Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    /**
     * A null description is written as null and read back as null.
     */
    private String taxDescription;
    /**
     * An amount in currency units as a double, unlike the thousandths ints in OrderTotal.
     */
    private double displayTaxAmountApplied;

    /**
     * Creates an empty tax.
     */
    public Tax() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Tax(Parcel in) {
        this.taxDescription = in.readString();
        // Reads the description, then the amount; writeDouble keeps all 64 bits, so the amount
        // comes back exactly.
        this.displayTaxAmountApplied = in.readDouble();
    }

    /**
     * Returns the tax description.
     */
    public String getTaxDescription() {
        return taxDescription;
    }

    /**
     * Sets the tax description.
     */
    public void setTaxDescription(String taxDescription) {
        this.taxDescription = taxDescription;
    }

    /**
     * Returns the tax amount, in currency units.
     */
    public double getDisplayTaxAmountApplied() {
        return displayTaxAmountApplied;
    }

    /**
     * Sets the tax amount, in currency units.
     */
    public void setDisplayTaxAmountApplied(double displayTaxAmountApplied) {
        this.displayTaxAmountApplied = displayTaxAmountApplied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taxDescription);
        dest.writeDouble(this.displayTaxAmountApplied);
    }
}
