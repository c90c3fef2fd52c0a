/*
 * Models the make-payment body for JSON, skipping unknown properties, and for Android parcels.
 * Callers fill it through the no-argument constructor and setters. writeToParcel and the Parcel
 * constructor then move every field in one fixed order: the two enums by name, the attribute map
 * as a count followed by key/value pairs, and the one-time flag as a byte. A change to any field
 * must be made in both methods at the same position, or later fields are read from the wrong
 * bytes.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the make-payment call: the customer, the amounts in thousandths, the order notes and
 * what the order is paid with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * With amounts in thousandths, 12500 means 12.5 units; an int tops out at 2147483647, about
     * 2.1 million units.
     */
    private int amount;
    private int gratuity;
    private String sourceType;
    private String deliveryInstructions;
    private String orderNote;
    private PaymentMode paymentMode;
    private PaymentType paymentType;
    private String cardType;
    private String tableNumber;
    private String paymentToken;
    private int expirationYear;
    private int expirationMonth;
    private String paymentMethodType;
    private String zipCode;
    private Map<String, String> additionalAttributes;
    /**
     * Mapped to the JSON name isOneTimeTransaction by the annotations on its accessors; Jackson
     * would otherwise name the getter's property oneTimeTransaction.
     */
    private boolean isOneTimeTransaction;

    /**
     * Jackson needs this constructor to create the object before it applies the setters.
     */
    public MakePaymentRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MakePaymentRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        // Both ints stay 0 when never set, and a 0 is parcelled like any other value.
        amount = in.readInt();
        gratuity = in.readInt();
        sourceType = in.readString();
        deliveryInstructions = in.readString();
        orderNote = in.readString();
        // A null string stands for a null enum; valueOf throws IllegalArgumentException for a name
        // that is no longer a constant, for example after a constant is renamed between write and
        // read.
        String mode = in.readString();
        paymentMode = mode != null ? PaymentMode.valueOf(mode) : null;
        String type = in.readString();
        // Same null-name rule as the payment mode above.
        paymentType = type != null ? PaymentType.valueOf(type) : null;
        cardType = in.readString();
        tableNumber = in.readString();
        paymentToken = in.readString();
        // Year comes before month here and in writeToParcel; swapping only one side would silently
        // exchange the two values.
        expirationYear = in.readInt();
        expirationMonth = in.readInt();
        paymentMethodType = in.readString();
        zipCode = in.readString();
        // A count of -1 leaves the map null, 0 gives an empty map, and a count of 2 reads four
        // strings as key, value, key, value.
        int size = in.readInt();
        if (size >= 0) {
            // The map is rebuilt as a HashMap, so any ordering of the caller's map implementation
            // is lost after a round trip.
            additionalAttributes = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                additionalAttributes.put(key, in.readString());
            }
        }
        isOneTimeTransaction = in.readByte() != 0;
    }

    /**
     * Android calls this creator to rebuild the request; it delegates to the protected
     * constructor.
     */
    public static final Creator<MakePaymentRequest> CREATOR = new Creator<MakePaymentRequest>() {
        @Override
        public MakePaymentRequest createFromParcel(Parcel in) {
            return new MakePaymentRequest(in);
        }

        @Override
        public MakePaymentRequest[] newArray(int size) {
            return new MakePaymentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeInt(amount);
        dest.writeInt(gratuity);
        dest.writeString(sourceType);
        dest.writeString(deliveryInstructions);
        dest.writeString(orderNote);
        // Null enums are written as null strings, which the constructor turns back into null.
        dest.writeString(paymentMode != null ? paymentMode.name() : null);
        dest.writeString(paymentType != null ? paymentType.name() : null);
        dest.writeString(cardType);
        dest.writeString(tableNumber);
        dest.writeString(paymentToken);
        dest.writeInt(expirationYear);
        dest.writeInt(expirationMonth);
        dest.writeString(paymentMethodType);
        dest.writeString(zipCode);
        // -1 stands for no attribute map.
        if (additionalAttributes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(additionalAttributes.size());
            // Each entry writes its key and then its value, so a one-entry map K to V puts 1, K, V
            // into the parcel.
            for (Map.Entry<String, String> entry : additionalAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        // Written as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (isOneTimeTransaction ? 1 : 0));
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the amount to charge, in thousandths.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Returns the tip, in thousandths.
     */
    public int getGratuity() {
        return gratuity;
    }

    public void setGratuity(int gratuity) {
        this.gratuity = gratuity;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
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
     * Returns extra provider attributes, such as RISK_TX_ID.
     */
    public Map<String, String> getAdditionalAttributes() {
        // Returns the stored map itself, so changes made by the caller change this request.
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /**
     * Returns whether the card is used for this payment only and not saved.
     */
    @JsonProperty("isOneTimeTransaction")
    public boolean isOneTimeTransaction() {
        return isOneTimeTransaction;
    }

    /**
     * Matches the getter's annotation so that reading and writing JSON use the same name.
     */
    @JsonProperty("isOneTimeTransaction")
    public void setIsOneTimeTransaction(boolean isOneTimeTransaction) {
        this.isOneTimeTransaction = isOneTimeTransaction;
    }
}
