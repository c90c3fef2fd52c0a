/*
 * Holds one loyalty history entry as five text fields. Jackson can fill it from JSON through the
 * setters, and it can be passed as a Parcel. It compares by value, so equal entries collapse in a
 * HashSet and are found by List.contains.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * One entry of the loyalty account history. The points come as text, as the server sends them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistory implements Parcelable {

    /**
     * Android finds this field by its name and rebuilds each entry through the private
     * constructor.
     */
    public static final Parcelable.Creator<PointHistory> CREATOR = new Parcelable.Creator<PointHistory>() {
        public PointHistory createFromParcel(Parcel source) {
            return new PointHistory(source);
        }

        public PointHistory[] newArray(int size) {
            return new PointHistory[size];
        }
    };

    private String originalPoints;
    private String loyaltyTransactionStatus;
    private String transactionDate;
    private String offerTitle;
    private String description;

    public PointHistory() {
    }

    /**
     * Reads the five strings in the same order that writeToParcel writes them. If two lines are
     * swapped, values land in the wrong fields and no error is raised.
     */
    private PointHistory(Parcel in) {
        originalPoints = in.readString();
        loyaltyTransactionStatus = in.readString();
        transactionDate = in.readString();
        offerTitle = in.readString();
        description = in.readString();
    }

    public String getOriginalPoints() {
        return originalPoints;
    }

    public void setOriginalPoints(String originalPoints) {
        this.originalPoints = originalPoints;
    }

    public String getLoyaltyTransactionStatus() {
        return loyaltyTransactionStatus;
    }

    public void setLoyaltyTransactionStatus(String loyaltyTransactionStatus) {
        this.loyaltyTransactionStatus = loyaltyTransactionStatus;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Two entries are equal when all their values are equal, so a page read twice adds no
     * duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and objects of other types, and it lets an instance of a
        // subclass compare equal.
        if (!(o instanceof PointHistory)) {
            return false;
        }
        PointHistory that = (PointHistory) o;
        // Arrays.equals compares each pair of elements with equals and counts two nulls as equal,
        // so entries that lack the same fields still match. Both arrays must list the fields in
        // the same order.
        return Arrays.equals(new Object[]{originalPoints, loyaltyTransactionStatus, transactionDate, offerTitle, description},
                new Object[]{that.originalPoints, that.loyaltyTransactionStatus, that.transactionDate, that.offerTitle, that.description});
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields in the same order as equals, so equal entries always get the
        // same hash. A field added to equals must also be added here.
        return Arrays.hashCode(new Object[]{originalPoints, loyaltyTransactionStatus, transactionDate, offerTitle, description});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order that the private constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPoints);
        dest.writeString(loyaltyTransactionStatus);
        dest.writeString(transactionDate);
        dest.writeString(offerTitle);
        dest.writeString(description);
    }
}
