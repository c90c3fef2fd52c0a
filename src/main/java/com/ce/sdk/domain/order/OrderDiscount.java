package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A discount applied to an order, a line or an option. The amount is in thousandths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDiscount implements Parcelable {

    /**
     * Parcel finds this creator by the name CREATOR, so it must stay public, static and named so.
     */
    public static final Parcelable.Creator<OrderDiscount> CREATOR = new Parcelable.Creator<OrderDiscount>() {
        @Override
        public OrderDiscount createFromParcel(Parcel in) {
            return new OrderDiscount(in);
        }

        @Override
        public OrderDiscount[] newArray(int size) {
            return new OrderDiscount[size];
        }
    };

    private String discountId;
    private String description;
    /**
     * In thousandths, so 1500 is 1.5 currency units.
     */
    private int appliedDiscount;

    /**
     * Creates an empty discount.
     */
    public OrderDiscount() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderDiscount(Parcel in) {
        // Reads string, string, int in exactly the order writeToParcel writes them; a mismatch
        // shifts every later field. Null strings come back as null.
        this.discountId = in.readString();
        this.description = in.readString();
        this.appliedDiscount = in.readInt();
    }

    /**
     * Returns the id of the applied offer.
     */
    public String getDiscountId() {
        return discountId;
    }

    /**
     * Sets the id of the applied offer.
     */
    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    /**
     * Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the discount applied, in thousandths.
     */
    public int getAppliedDiscount() {
        return appliedDiscount;
    }

    /**
     * Sets the discount applied, in thousandths.
     */
    public void setAppliedDiscount(int appliedDiscount) {
        this.appliedDiscount = appliedDiscount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.discountId);
        dest.writeString(this.description);
        dest.writeInt(this.appliedDiscount);
    }
}
