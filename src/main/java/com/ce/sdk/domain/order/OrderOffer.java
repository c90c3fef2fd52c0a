package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An offer that can be applied to the order. Amounts are in thousandths except the available
 * balance, which is in currency units. The offer type is set by the app to lay out the list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffer implements Parcelable {

    /**
     * Must stay public, static and named CREATOR for Parcel to find it.
     */
    public static final Parcelable.Creator<OrderOffer> CREATOR = new Parcelable.Creator<OrderOffer>() {
        @Override
        public OrderOffer createFromParcel(Parcel in) {
            return new OrderOffer(in);
        }

        @Override
        public OrderOffer[] newArray(int size) {
            return new OrderOffer[size];
        }
    };

    private String offerId;
    private String distributedOfferId;
    private String title;
    private String smallImage;
    /**
     * Jackson ignores this in both directions, so it is never read from or sent as JSON, yet it is
     * still parcelled and survives a parcel round trip.
     */
    @JsonIgnore
    private int offerType;
    private boolean variablePoints;
    private boolean variableAmount;
    /**
     * discountAmount is an int in thousandths while availableBalance is a double in currency
     * units: 5000 thousandths matches a balance of 5.0, so scale by 1000 before comparing them.
     */
    private int discountAmount;
    /**
     * With a points cost of 100 and a discount amount of 2000, each step spends 100 points for 2
     * currency units off.
     */
    private int pointsCost;
    private int availablePoints;
    private double availableBalance;

    /**
     * Creates an empty offer.
     */
    public OrderOffer() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderOffer(Parcel in) {
        // Eleven fields are read in the order writeToParcel writes them; offerType sits between
        // the strings and the booleans on both sides.
        this.offerId = in.readString();
        this.distributedOfferId = in.readString();
        this.title = in.readString();
        this.smallImage = in.readString();
        this.offerType = in.readInt();
        // Booleans travel as one byte, 1 or 0; any non-zero byte reads as true.
        this.variablePoints = in.readByte() != 0;
        this.variableAmount = in.readByte() != 0;
        this.discountAmount = in.readInt();
        this.pointsCost = in.readInt();
        this.availablePoints = in.readInt();
        this.availableBalance = in.readDouble();
    }

    /**
     * Returns the offer id.
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * Sets the offer id.
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Returns the distributed offer id.
     */
    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    /**
     * Sets the distributed offer id.
     */
    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    /**
     * Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the image.
     */
    public String getSmallImage() {
        return smallImage;
    }

    /**
     * Sets the image.
     */
    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    /**
     * Returns the row type used by the offer list.
     */
    public int getOfferType() {
        return offerType;
    }

    /**
     * Sets the row type used by the offer list.
     */
    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    /**
     * Returns whether the user chooses how many points to spend.
     */
    public boolean isVariablePoints() {
        return variablePoints;
    }

    /**
     * Sets whether the user chooses how many points to spend.
     */
    public void setVariablePoints(boolean variablePoints) {
        this.variablePoints = variablePoints;
    }

    /**
     * Returns whether the user chooses the amount to redeem.
     */
    public boolean isVariableAmount() {
        return variableAmount;
    }

    /**
     * Sets whether the user chooses the amount to redeem.
     */
    public void setVariableAmount(boolean variableAmount) {
        this.variableAmount = variableAmount;
    }

    /**
     * Returns the discount per step, in thousandths.
     */
    public int getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Sets the discount per step, in thousandths.
     */
    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Returns the points per step.
     */
    public int getPointsCost() {
        return pointsCost;
    }

    /**
     * Sets the points per step.
     */
    public void setPointsCost(int pointsCost) {
        this.pointsCost = pointsCost;
    }

    /**
     * Returns the points the user has.
     */
    public int getAvailablePoints() {
        return availablePoints;
    }

    /**
     * Sets the points the user has.
     */
    public void setAvailablePoints(int availablePoints) {
        this.availablePoints = availablePoints;
    }

    /**
     * Returns the balance the user has, in currency units.
     */
    public double getAvailableBalance() {
        return availableBalance;
    }

    /**
     * Sets the balance the user has, in currency units.
     */
    public void setAvailableBalance(double availableBalance) {
        this.availableBalance = availableBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offerId);
        dest.writeString(this.distributedOfferId);
        dest.writeString(this.title);
        dest.writeString(this.smallImage);
        dest.writeInt(this.offerType);
        // Must stay a byte to match readByte in the constructor; writing an int here would shift
        // every later field.
        dest.writeByte(this.variablePoints ? (byte) 1 : (byte) 0);
        dest.writeByte(this.variableAmount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.discountAmount);
        dest.writeInt(this.pointsCost);
        dest.writeInt(this.availablePoints);
        // Written as a double, keeping the fractional currency value.
        dest.writeDouble(this.availableBalance);
    }
}
