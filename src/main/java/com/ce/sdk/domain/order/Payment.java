package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A payment on a check: the card type and the last four digits of the card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment implements Parcelable {

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    /**
     * Only the card type and last four digits are held; no full card number passes through this
     * class.
     */
    private String cardType;
    /**
     * Kept as a String so leading zeros survive; "0042" as a number would become 42.
     */
    private String lastFour;

    /**
     * Creates an empty payment.
     */
    public Payment() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Payment(Parcel in) {
        // Both fields are strings, so swapping the read or write order would swap them without any
        // error.
        this.cardType = in.readString();
        this.lastFour = in.readString();
    }

    /**
     * Returns the card type.
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * Sets the card type.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the last four digits of the card.
     */
    public String getLastFour() {
        return lastFour;
    }

    /**
     * Sets the last four digits of the card.
     */
    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardType);
        dest.writeString(this.lastFour);
    }
}
