/*
 * Carries the fields of a gift card purchase, top-up or add call, both as a Jackson JSON body and
 * as a Parcelable passed between components. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. Booleans go into the parcel as single bytes, and the attribute map
 * goes in as a count followed by key/value pairs, with -1 meaning no map. The isDefault accessors
 * are pinned to the JSON name "isDefault".
 */
package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the gift card calls. With a card identifier it adds value to that card; without one
 * but with an amount it buys a new e-gift card; with neither it adds the existing card whose
 * number is the payment token. The amount is a whole number of thousandths, as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardPurchaseRequest implements Parcelable {

    private String clientId;
    private String userId;
    /**
     * For example, an amount of 25 currency units is sent as "25000".
     */
    private String amount;
    private String paymentType;
    private String locationId;
    private String paymentToken;
    private String sourceType;
    /**
     * This stays 0 until it is set; the parcel keeps it as a plain int, so 0 survives the round
     * trip.
     */
    private int expirationYear;
    private int expirationMonth;
    private String cardType;
    private String paymentMethodType;
    private String zipCode;
    private boolean oneTimeTransaction;
    private Map<String, String> additionalAttributes;
    private String cardIdentifier;
    private boolean isDefault;
    private String lastFour;

    /**
     * Jackson and callers that fill the request through setters use this constructor.
     */
    public GiftCardPurchaseRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected GiftCardPurchaseRequest(Parcel in) {
        // Each read must match the write at the same position in writeToParcel; a field added or
        // moved in one method must be changed the same way in the other.
        clientId = in.readString();
        userId = in.readString();
        amount = in.readString();
        paymentType = in.readString();
        locationId = in.readString();
        paymentToken = in.readString();
        sourceType = in.readString();
        expirationYear = in.readInt();
        expirationMonth = in.readInt();
        cardType = in.readString();
        paymentMethodType = in.readString();
        zipCode = in.readString();
        // The byte was written as 1 or 0, and any nonzero byte reads as true.
        oneTimeTransaction = in.readByte() != 0;
        // A size of -1 leaves the map null, while 0 creates an empty map, so null and empty stay
        // distinct. For example, a one-entry map is read as size 1, then one key and one value.
        int size = in.readInt();
        if (size >= 0) {
            additionalAttributes = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // The key is read before its value, in the same order as the write loop.
                String key = in.readString();
                additionalAttributes.put(key, in.readString());
            }
        }
        // The fields after the map are read only once all of its pairs are consumed, so the
        // written count must equal the number of pairs written.
        cardIdentifier = in.readString();
        isDefault = in.readByte() != 0;
        lastFour = in.readString();
    }

    /**
     * Android finds this field by its exact name, CREATOR, when it rebuilds the object from a
     * parcel.
     */
    public static final Creator<GiftCardPurchaseRequest> CREATOR = new Creator<GiftCardPurchaseRequest>() {
        @Override
        public GiftCardPurchaseRequest createFromParcel(Parcel in) {
            return new GiftCardPurchaseRequest(in);
        }

        @Override
        public GiftCardPurchaseRequest[] newArray(int size) {
            return new GiftCardPurchaseRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(amount);
        dest.writeString(paymentType);
        dest.writeString(locationId);
        dest.writeString(paymentToken);
        dest.writeString(sourceType);
        dest.writeInt(expirationYear);
        dest.writeInt(expirationMonth);
        dest.writeString(cardType);
        dest.writeString(paymentMethodType);
        dest.writeString(zipCode);
        dest.writeByte((byte) (oneTimeTransaction ? 1 : 0));
        // -1 stands for no attribute map.
        if (additionalAttributes == null) {
            // The reader checks for size >= 0, so this -1 leaves the map null on the other side.
            dest.writeInt(-1);
        } else {
            dest.writeInt(additionalAttributes.size());
            // Entries go out in the map's own order, which does not matter because they are read
            // back into a HashMap.
            for (Map.Entry<String, String> entry : additionalAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(cardIdentifier);
        // This is written after cardIdentifier and before lastFour, the same position the
        // constructor reads it from.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(lastFour);
    }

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

    /**
     * Returns the amount in thousandths, as text, or null when adding an existing card.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Returns whether the paying card is used for this purchase only and not saved.
     */
    public boolean isOneTimeTransaction() {
        return oneTimeTransaction;
    }

    public void setOneTimeTransaction(boolean oneTimeTransaction) {
        this.oneTimeTransaction = oneTimeTransaction;
    }

    /**
     * Returns extra provider attributes, such as RISK_TX_ID.
     */
    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /**
     * Returns the card to add value to, or null to buy or add a card.
     */
    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    /**
     * Returns whether an added card becomes the user's default card.
     */
    @JsonProperty("isDefault")
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The same name on the setter lets a JSON "isDefault" key bind to this field when the body is
     * read.
     */
    @JsonProperty("isDefault")
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }
}
