/*
 * Holds gift card settings: an active flag, four strings and four optional string lists. It is
 * filled by Jackson or copied through a Parcel as part of an AppConfigResponse. The amounts are
 * kept as text, with no parsing and no check that the minimum is below the maximum. writeToParcel
 * and the private Parcel constructor share one layout: the flag as an int with 0 meaning true,
 * then the four strings, then each list behind its own presence byte.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCard implements Parcelable {

    private boolean isActive;
    private List<String> giftCardTitle;
    private String defaultLocation;
    private String defaultMerchant;
    private String minAmount;
    private String maxAmount;
    /**
     * The parcel handles the lists in the order giftCardTitle, cardDetails, walletOrder,
     * selectableAmount, which differs from this declaration order; only the parcel order has to
     * match between reader and writer.
     */
    private List<String> walletOrder;
    private List<String> cardDetails;
    private List<String> selectableAmount;

    public GiftCard() {
        //empty and default constructor
    }

    /**
     * Private, so only CREATOR calls it. It mirrors writeToParcel step by step, and any flag int
     * other than 0 reads as false.
     */
    private GiftCard(Parcel parcel) {
        this.isActive = parcel.readInt() == 0;
        this.defaultLocation = parcel.readString();
        this.defaultMerchant = parcel.readString();
        this.minAmount = parcel.readString();
        this.maxAmount = parcel.readString();


        // Every list uses the same pattern: a byte of 1 means a list follows and is read into a
        // fresh ArrayList, while any other value leaves the field null.
        byte giftCardTitleNull = parcel.readByte();
        if(giftCardTitleNull == 0x01){
            this.giftCardTitle = new ArrayList<>();
            parcel.readList(this.giftCardTitle,String.class.getClassLoader());
        }else {
            this.giftCardTitle = null;
        }

        // cardDetails is read before walletOrder because writeToParcel writes it first; swapping
        // these blocks would load each list into the other field.
        byte cardDetailsNull = parcel.readByte();
        if(cardDetailsNull == 0x01) {
            this.cardDetails = new ArrayList<>();
            parcel.readList(this.cardDetails,String.class.getClassLoader());
        }else {
            this.cardDetails = null;
        }

        byte walletOrderNull = parcel.readByte();
        if(walletOrderNull == 0x01){
            this.walletOrder = new ArrayList<>();
            parcel.readList(this.walletOrder,String.class.getClassLoader());
        }else {
            this.walletOrder = null;
        }

        byte selectableAmountNull = parcel.readByte();
        if(selectableAmountNull == 0x01){
            this.selectableAmount = new ArrayList<>();
            parcel.readList(this.selectableAmount,String.class.getClassLoader());
        }else {
            this.selectableAmount = null;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The strings need no presence flag because writeString accepts null and readString
        // returns it, whereas each list gets an explicit byte. The flags value i is not used
        // because no nested Parcelable is written.
        parcel.writeInt(this.isActive ? 0 : 1);
        parcel.writeString(this.defaultLocation);
        parcel.writeString(this.defaultMerchant);
        parcel.writeString(this.minAmount);
        parcel.writeString(this.maxAmount);

        if (this.giftCardTitle == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.giftCardTitle);
        }

        if (this.cardDetails == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.cardDetails);
        }

        if (this.walletOrder == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.walletOrder);
        }

        if (this.selectableAmount == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.selectableAmount);
        }

    }

    /**
     * Android looks up this field by name; both methods delegate to the private constructor or
     * build a null-filled array.
     */
    public static final Parcelable.Creator<GiftCard> CREATOR = new Parcelable.Creator<GiftCard>() {
        @Override
        public GiftCard createFromParcel(Parcel parcel) {
            return new GiftCard(parcel);
        }

        @Override
        public GiftCard[] newArray(int i) {
            return new GiftCard[i];
        }
    };

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public List<String> getGiftCardTitle() {
        return giftCardTitle;
    }

    public void setGiftCardTitle(List<String> giftCardTitle) {
        this.giftCardTitle = giftCardTitle;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    public String getDefaultMerchant() {
        return defaultMerchant;
    }

    public void setDefaultMerchant(String defaultMerchant) {
        this.defaultMerchant = defaultMerchant;
    }

    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    /**
     * The list getters return the stored references, so callers share the lists with this object.
     */
    public List<String> getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(List<String> cardDetails) {
        this.cardDetails = cardDetails;
    }

    public List<String> getWalletOrder() {
        return walletOrder;
    }

    public void setWalletOrder(List<String> walletOrder) {
        this.walletOrder = walletOrder;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public List<String> getSelectableAmount() {
        return selectableAmount;
    }

    public void setSelectableAmount(List<String> selectableAmount) {
        this.selectableAmount = selectableAmount;
    }
}
