/*
 * Models one saved card as both a JSON object, with unknown properties skipped, and a Parcelable.
 * writeToParcel and the Parcel constructor move the eight fields in one fixed order: strings and
 * ints as they are, and the default flag as a byte. The id has only a getter, while the other
 * fields have getter and setter pairs.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A saved payment instrument: the provider's card token with its nickname and expiry. A card
 * without a payment instrument id is new.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCard implements Parcelable {

    private String paymentInstrumentId;
    private String paymentType;
    private String nickname;
    /**
     * Expiry month and year stay 0 when never set, and 0 is what the parcel then carries.
     */
    private int expirationMonth;
    private int expirationYear;
    private String paymentToken;
    private String locationId;
    private boolean isDefault;

    public CreditCard() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CreditCard(Parcel in) {
        paymentInstrumentId = in.readString();
        paymentType = in.readString();
        nickname = in.readString();
        expirationMonth = in.readInt();
        expirationYear = in.readInt();
        paymentToken = in.readString();
        locationId = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isDefault = in.readByte() != 0;
    }

    /**
     * Used by Android and by CardListResponse, which rebuilds its card list through it.
     */
    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; adding a field means
        // adding a write and a read at the same position.
        dest.writeString(paymentInstrumentId);
        dest.writeString(paymentType);
        dest.writeString(nickname);
        dest.writeInt(expirationMonth);
        dest.writeInt(expirationYear);
        dest.writeString(paymentToken);
        dest.writeString(locationId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    /**
     * Returns the server's id of this card, or null for a new card.
     */
    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Returns whether this card is the user's default card.
     */
    @JsonProperty("isDefault")
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Pairs with the getter's annotation so that JSON in and out both use the name isDefault.
     */
    @JsonProperty("isDefault")
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
