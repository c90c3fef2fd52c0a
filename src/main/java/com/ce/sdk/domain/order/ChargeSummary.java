/*
 * Holds an order's list of charges, filled from JSON by Jackson with unknown properties skipped,
 * and passed between Android components as a Parcelable whose parcel constructor reads the list
 * back as writeToParcel wrote it.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The charges (fees) of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeSummary implements Parcelable {

    public static final Parcelable.Creator<ChargeSummary> CREATOR = new Parcelable.Creator<ChargeSummary>() {
        @Override
        public ChargeSummary createFromParcel(Parcel in) {
            return new ChargeSummary(in);
        }

        @Override
        public ChargeSummary[] newArray(int size) {
            return new ChargeSummary[size];
        }
    };

    private List<Charge> charges;

    /**
     * Creates an empty charge summary.
     */
    public ChargeSummary() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ChargeSummary(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.charges = in.createTypedArrayList(Charge.CREATOR);
    }

    /**
     * Returns the charges.
     */
    public List<Charge> getCharges() {
        return charges;
    }

    /**
     * Sets the charges.
     */
    public void setCharges(List<Charge> charges) {
        this.charges = charges;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added later must be written and read at matching positions in this method and
        // the parcel constructor.
        dest.writeTypedList(this.charges);
    }
}
