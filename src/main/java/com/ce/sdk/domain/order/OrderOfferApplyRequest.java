package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the apply-discount call: the offer, the points to spend or amount to redeem, and
 * the location and local time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyRequest implements Parcelable {

    public static final Parcelable.Creator<OrderOfferApplyRequest> CREATOR = new Parcelable.Creator<OrderOfferApplyRequest>() {
        @Override
        public OrderOfferApplyRequest createFromParcel(Parcel in) {
            return new OrderOfferApplyRequest(in);
        }

        @Override
        public OrderOfferApplyRequest[] newArray(int size) {
            return new OrderOfferApplyRequest[size];
        }
    };

    /**
     * Both offer ids are carried; nothing here requires either to be set.
     */
    private String distributedOfferId;
    private String offerId;
    /**
     * pointsToSpend is whole points; amountToRedeem is currency units, not thousandths like
     * OrderOffer.discountAmount, so 2.5 means 2.5 units rather than 2500. When unset, both are 0
     * rather than absent.
     */
    private int pointsToSpend;
    private double amountToRedeem;
    /**
     * Coordinates are kept as strings and passed on as given; no number format is checked here.
     */
    private String latitude;
    private String longitude;
    /**
     * The local date and time is a free string; its format is not checked here.
     */
    private String localDateTime;

    /**
     * Creates an empty request.
     */
    public OrderOfferApplyRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderOfferApplyRequest(Parcel in) {
        // Seven fields are read in the order writeToParcel writes them: two ids, the int, the
        // double, then three strings.
        this.distributedOfferId = in.readString();
        this.offerId = in.readString();
        this.pointsToSpend = in.readInt();
        // readDouble must pair with writeDouble; swapping it with the int beside it would corrupt
        // both.
        this.amountToRedeem = in.readDouble();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.localDateTime = in.readString();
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
     * Returns the points to spend.
     */
    public int getPointsToSpend() {
        return pointsToSpend;
    }

    /**
     * Sets the points to spend.
     */
    public void setPointsToSpend(int pointsToSpend) {
        this.pointsToSpend = pointsToSpend;
    }

    /**
     * Returns the amount to redeem, in currency units.
     */
    public double getAmountToRedeem() {
        return amountToRedeem;
    }

    /**
     * Sets the amount to redeem, in currency units.
     */
    public void setAmountToRedeem(double amountToRedeem) {
        this.amountToRedeem = amountToRedeem;
    }

    /**
     * Returns the latitude.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the longitude.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the local date and time.
     */
    public String getLocalDateTime() {
        return localDateTime;
    }

    /**
     * Sets the local date and time.
     */
    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distributedOfferId);
        dest.writeString(this.offerId);
        dest.writeInt(this.pointsToSpend);
        dest.writeDouble(this.amountToRedeem);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.localDateTime);
    }
}
