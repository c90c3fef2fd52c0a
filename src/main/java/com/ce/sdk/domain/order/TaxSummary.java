package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The taxes of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxSummary implements Parcelable {

    public static final Parcelable.Creator<TaxSummary> CREATOR = new Parcelable.Creator<TaxSummary>() {
        @Override
        public TaxSummary createFromParcel(Parcel in) {
            return new TaxSummary(in);
        }

        @Override
        public TaxSummary[] newArray(int size) {
            return new TaxSummary[size];
        }
    };

    /**
     * Null when the JSON has no taxes field; a null list parcels as null, not as an empty list.
     */
    private List<Tax> taxes;

    /**
     * Creates an empty tax summary.
     */
    public TaxSummary() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected TaxSummary(Parcel in) {
        // Each element is rebuilt through Tax.CREATOR.
        this.taxes = in.createTypedArrayList(Tax.CREATOR);
    }

    /**
     * Returns the taxes.
     */
    public List<Tax> getTaxes() {
        // Returns the stored list itself rather than a copy.
        return taxes;
    }

    /**
     * Sets the taxes.
     */
    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.taxes);
    }
}
