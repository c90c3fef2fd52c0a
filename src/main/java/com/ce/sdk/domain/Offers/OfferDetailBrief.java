/*
 * Holds one offer summary as nineteen String fields and moves it two ways. Jackson fills it
 * through the no-argument constructor and the setters, skipping JSON keys that have no matching
 * property. Android's Parcel machinery copies it between components through writeToParcel and
 * CREATOR. The parcel form is just the nineteen strings in a fixed sequence, so writeToParcel and
 * the Parcel constructor must list the fields in the same order. No field is parsed or checked:
 * costs, rewards and dates stay as the text they arrived as.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDetailBrief implements Parcelable {

    /**
     * Every field is a String that nothing here converts or validates, so a caller that needs a
     * number or a date must parse the text itself, and any field can be null.
     */
    private String distributedOfferId;
    private String offerId;
    private String clientId;
    private String merchantId;
    private String offerCode;
    private String codeFormat;
    private String rewardType;
    private String reward;
    private String offerCostType;
    private String offerCost;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String status;
    private String redemptionEndDate;
    private String distributedDate;
    private String updatedDate;


    /**
     * Jackson creates the object through this constructor before it calls the setters, so every
     * field starts as null until a matching key is found.
     */
    public OfferDetailBrief() {

    }

    /**
     * Reads the nineteen strings back in exactly the order writeToParcel wrote them. Adding,
     * removing or reordering a line here without the same change there shifts every later value
     * into the wrong field; with one line missing, for example, offerId would receive the clientId
     * text. A null written by writeString comes back as null.
     */
    public OfferDetailBrief(Parcel in) {
        this.distributedOfferId = in.readString();
        this.offerId = in.readString();
        this.clientId = in.readString();
        this.merchantId = in.readString();
        this.offerCode = in.readString();
        this.codeFormat = in.readString();
        this.rewardType = in.readString();
        this.reward = in.readString();
        this.offerCostType = in.readString();
        this.offerCost = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.longDescription = in.readString();
        this.smallImage = in.readString();
        this.mediumImage = in.readString();
        this.status = in.readString();
        this.redemptionEndDate = in.readString();
        this.distributedDate = in.readString();
        this.updatedDate = in.readString();

    }

    /**
     * Assigns the nineteen arguments by position. Because every parameter is a String, two
     * arguments passed in the wrong order still compile and silently swap fields. The last
     * argument fills updatedDate.
     */
    public OfferDetailBrief(String distributedOfferId, String offerId, String clientId, String merchantId, String offerCode, String codeFormat, String rewardType,
                            String reward, String offerCostType, String offerCost, String title, String shortDescription, String longDescription, String smallImage,
                            String mediumImage, String status, String redemptionEndDate, String distributedDate, String upDatedDate) {
        this.distributedOfferId = distributedOfferId;
        this.offerId = offerId;
        this.clientId = clientId;
        this.merchantId = merchantId;
        this.offerCode = offerCode;
        this.codeFormat = codeFormat;
        this.rewardType = rewardType;
        this.reward = reward;
        this.offerCostType = offerCostType;
        this.offerCost = offerCost;
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.smallImage = smallImage;
        this.mediumImage = mediumImage;
        this.status = status;
        this.redemptionEndDate = redemptionEndDate;
        this.distributedDate = distributedDate;
        this.updatedDate = upDatedDate;
    }

    /**
     * The accessors below store and return values with no checks, and Jackson matches JSON keys to
     * these getter and setter names.
     */
    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getOfferCostType() {
        return offerCostType;
    }

    public void setOfferCostType(String offerCostType) {
        this.offerCostType = offerCostType;
    }

    public String getOfferCost() {
        return offerCost;
    }

    public void setOfferCost(String offerCost) {
        this.offerCost = offerCost;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public void setRedemptionEndDate(String redemptionEndDate) {
        this.redemptionEndDate = redemptionEndDate;
    }

    public String getDistributedDate() {
        return distributedDate;
    }

    public void setDistributedDate(String distributedDate) {
        this.distributedDate = distributedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String upDatedDate) {
        this.updatedDate = upDatedDate;
    }

    /**
     * Returns 0 because the parcel holds only strings, with no file descriptors or other special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields as nineteen consecutive strings with no count or version marker, so the
     * reader depends on position alone and this sequence is the parcel format. The flags value is
     * not needed because no field is itself Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(distributedOfferId);
        dest.writeString(offerId);
        dest.writeString(clientId);
        dest.writeString(merchantId);
        dest.writeString(offerCode);
        dest.writeString(codeFormat);
        dest.writeString(rewardType);
        dest.writeString(reward);
        dest.writeString(offerCostType);
        dest.writeString(offerCost);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(smallImage);
        dest.writeString(mediumImage);
        dest.writeString(status);
        dest.writeString(redemptionEndDate);
        dest.writeString(distributedDate);
        dest.writeString(updatedDate);

    }

    /**
     * Android reads this static field by name when unparcelling. createFromParcel hands the parcel
     * to the Parcel constructor, and newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<OfferDetailBrief> CREATOR = new Creator<OfferDetailBrief>() {
        @Override
        public OfferDetailBrief createFromParcel(Parcel in) {
            return new OfferDetailBrief(in);
        }

        @Override
        public OfferDetailBrief[] newArray(int size) {
            return new OfferDetailBrief[size];
        }
    };

    @Override
    public String toString() {
        // Builds a debug line of name::value pairs, separated by commas inside brackets. String
        // concatenation prints a null field as the text null.
        return "OfferDetailBrief [distributedOfferId::"
                + distributedOfferId + ", offerId::" + offerId
                + ", clientId::" + clientId + ", merchantId::"
                + merchantId + ", offerCode::" + offerCode
                + ", codeFormat::" + codeFormat + ", rewardType::"
                + rewardType + ", reward::" + reward + ", offerCostType::"
                + offerCostType + ", offerCost::" + offerCost
                + ", title::" + title + ", shortDescription::"
                + shortDescription + ", longDescription::"
                + longDescription + ", smallImage::" + smallImage
                + ", redemptionEndDate::" + redemptionEndDate
                + ", distributedDate::" + distributedDate
                + ", updatedDate::" + updatedDate + "]";
    }


}
