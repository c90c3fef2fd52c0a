/*
 * Holds one gift card as returned by the server and carries it between components. Jackson fills
 * it through the no-argument constructor and the setters, skipping unknown JSON properties instead
 * of failing. Android copies it through a Parcel. writeToParcel and the Parcel constructor handle
 * the eight fields in the same order, and that order must stay identical in both or values land in
 * the wrong fields.
 */
package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardResponse implements Parcelable {
    private String clientId;
    private String userId;
    private String cardIdentifier;
    /**
     * Kept as text; nothing here parses or validates the balance.
     */
    private String cardAccountBalance;
    private String cardStatus;
    private String cardType;
    private String image;
    private String paymentInstrumentId;

    public GiftCardResponse() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field needs a
     * matching write and read at the same position in both methods.
     */
    protected GiftCardResponse(Parcel in) {
        clientId = in.readString();
        userId = in.readString();
        cardIdentifier = in.readString();
        cardAccountBalance = in.readString();
        cardStatus = in.readString();
        cardType = in.readString();
        image = in.readString();
        paymentInstrumentId = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(cardIdentifier);
        dest.writeString(cardAccountBalance);
        dest.writeString(cardStatus);
        dest.writeString(cardType);
        dest.writeString(image);
        dest.writeString(paymentInstrumentId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GiftCardResponse> CREATOR = new Parcelable.Creator<GiftCardResponse>() {
        @Override
        public GiftCardResponse createFromParcel(Parcel in) {
            return new GiftCardResponse(in);
        }

        @Override
        public GiftCardResponse[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new GiftCardResponse[size];
        }
    };

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public String getCardAccountBalance() {
        return cardAccountBalance;
    }

    public void setCardAccountBalance(String cardAccountBalance) {
        this.cardAccountBalance = cardAccountBalance;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public void setPaymentInstrumentId(String paymentInstrumentId) {
        this.paymentInstrumentId = paymentInstrumentId;
    }
}
