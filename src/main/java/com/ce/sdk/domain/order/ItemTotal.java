package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Totals of one order line: the subtotal before discounts, in thousandths and in currency
 * units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemTotal implements Parcelable {

    public static final Parcelable.Creator<ItemTotal> CREATOR = new Parcelable.Creator<ItemTotal>() {
        @Override
        public ItemTotal createFromParcel(Parcel in) {
            return new ItemTotal(in);
        }

        @Override
        public ItemTotal[] newArray(int size) {
            return new ItemTotal[size];
        }
    };

    /**
     * In thousandths of a currency unit, so 12.50 is stored as 12500. An int holds at most about
     * 2,147,483 currency units before it overflows.
     */
    private int preDiscountSubtotal;
    /**
     * This is a separate value for display, not computed from the thousandths. A missing JSON
     * property leaves it at 0.0.
     */
    private double displayPreDiscountSubtotal;

    /**
     * Creates an empty line total.
     */
    public ItemTotal() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ItemTotal(Parcel in) {
        // The int is read before the double because that is the write order. Swapping them would
        // misread the bytes.
        this.preDiscountSubtotal = in.readInt();
        this.displayPreDiscountSubtotal = in.readDouble();
    }

    /**
     * Returns the subtotal before discounts, in thousandths.
     */
    public int getPreDiscountSubtotal() {
        return preDiscountSubtotal;
    }

    /**
     * Sets the subtotal before discounts, in thousandths.
     */
    public void setPreDiscountSubtotal(int preDiscountSubtotal) {
        this.preDiscountSubtotal = preDiscountSubtotal;
    }

    /**
     * Returns the subtotal before discounts, in currency units.
     */
    public double getDisplayPreDiscountSubtotal() {
        return displayPreDiscountSubtotal;
    }

    /**
     * Sets the subtotal before discounts, in currency units.
     */
    public void setDisplayPreDiscountSubtotal(double displayPreDiscountSubtotal) {
        this.displayPreDiscountSubtotal = displayPreDiscountSubtotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.preDiscountSubtotal);
        dest.writeDouble(this.displayPreDiscountSubtotal);
    }
}
