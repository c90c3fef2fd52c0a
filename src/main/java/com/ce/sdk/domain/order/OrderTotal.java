package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Totals of an order or of an item price check. Plain amounts are in thousandths, display
 * amounts are in currency units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTotal implements Parcelable {

    public static final Parcelable.Creator<OrderTotal> CREATOR = new Parcelable.Creator<OrderTotal>() {
        @Override
        public OrderTotal createFromParcel(Parcel in) {
            return new OrderTotal(in);
        }

        @Override
        public OrderTotal[] newArray(int size) {
            return new OrderTotal[size];
        }
    };

    /**
     * Plain ints hold thousandths and display doubles hold currency units, so a total of 12500
     * would show as 12.5.
     */
    private int total;
    private int preDiscountSubtotal;
    private int optionsTotal;
    private double displayTotal;
    private double displaySubtotal;
    private double displayTotalDiscountApplied;
    private double displayGratuity;
    private TaxSummary taxSummary;
    /**
     * Fields missing from the JSON keep Java defaults: 0 for the ints, 0.0 for the doubles, null
     * for these summaries.
     */
    private ChargeSummary chargeSummary;

    /**
     * Creates an empty total.
     */
    public OrderTotal() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderTotal(Parcel in) {
        // Three ints, four doubles, then two parcelables: this order must match writeToParcel
        // exactly, or every later value is read from the wrong bytes.
        this.total = in.readInt();
        this.preDiscountSubtotal = in.readInt();
        this.optionsTotal = in.readInt();
        this.displayTotal = in.readDouble();
        this.displaySubtotal = in.readDouble();
        this.displayTotalDiscountApplied = in.readDouble();
        this.displayGratuity = in.readDouble();
        // Either summary may be null; writeParcelable marks a null and readParcelable returns null
        // for it.
        this.taxSummary = in.readParcelable(TaxSummary.class.getClassLoader());
        this.chargeSummary = in.readParcelable(ChargeSummary.class.getClassLoader());
    }

    /**
     * Returns the total, in thousandths.
     */
    public int getTotal() {
        // Thousandths in an int cap the total at 2,147,483.647 currency units; larger values
        // cannot be held.
        return total;
    }

    /**
     * Sets the total, in thousandths.
     */
    public void setTotal(int total) {
        this.total = total;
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
     * Returns the total of the chosen options, in thousandths.
     */
    public int getOptionsTotal() {
        return optionsTotal;
    }

    /**
     * Sets the total of the chosen options, in thousandths.
     */
    public void setOptionsTotal(int optionsTotal) {
        this.optionsTotal = optionsTotal;
    }

    /**
     * Returns the total, in currency units.
     */
    public double getDisplayTotal() {
        return displayTotal;
    }

    /**
     * Sets the total, in currency units.
     */
    public void setDisplayTotal(double displayTotal) {
        this.displayTotal = displayTotal;
    }

    /**
     * Returns the subtotal, in currency units.
     */
    public double getDisplaySubtotal() {
        return displaySubtotal;
    }

    /**
     * Sets the subtotal, in currency units.
     */
    public void setDisplaySubtotal(double displaySubtotal) {
        this.displaySubtotal = displaySubtotal;
    }

    /**
     * Returns the total discount, in currency units.
     */
    public double getDisplayTotalDiscountApplied() {
        return displayTotalDiscountApplied;
    }

    /**
     * Sets the total discount, in currency units.
     */
    public void setDisplayTotalDiscountApplied(double displayTotalDiscountApplied) {
        this.displayTotalDiscountApplied = displayTotalDiscountApplied;
    }

    /**
     * Returns the gratuity, in currency units.
     */
    public double getDisplayGratuity() {
        return displayGratuity;
    }

    /**
     * Sets the gratuity, in currency units.
     */
    public void setDisplayGratuity(double displayGratuity) {
        this.displayGratuity = displayGratuity;
    }

    /**
     * Returns the taxes.
     */
    public TaxSummary getTaxSummary() {
        return taxSummary;
    }

    /**
     * Sets the taxes.
     */
    public void setTaxSummary(TaxSummary taxSummary) {
        this.taxSummary = taxSummary;
    }

    /**
     * Returns the charges.
     */
    public ChargeSummary getChargeSummary() {
        return chargeSummary;
    }

    /**
     * Sets the charges.
     */
    public void setChargeSummary(ChargeSummary chargeSummary) {
        this.chargeSummary = chargeSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing here checks that the plain and display amounts agree; each is written as set.
        dest.writeInt(this.total);
        dest.writeInt(this.preDiscountSubtotal);
        dest.writeInt(this.optionsTotal);
        // writeDouble keeps all 64 bits, so display amounts read back exactly as written.
        dest.writeDouble(this.displayTotal);
        dest.writeDouble(this.displaySubtotal);
        dest.writeDouble(this.displayTotalDiscountApplied);
        dest.writeDouble(this.displayGratuity);
        dest.writeParcelable(this.taxSummary, flags);
        dest.writeParcelable(this.chargeSummary, flags);
    }
}
