/*
 * Carries a distributed offer id and a language code and lets the pair cross Android component or
 * process boundaries as a Parcelable. Reading and writing must stay in step: the private Parcel
 * constructor reads the two strings in exactly the order writeToParcel writes them.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for one distributed offer in the given language.
 */
public class DistributedOfferRequest implements Parcelable {

    /**
     * Android rebuilds instances through this field by calling the private Parcel constructor, and
     * uses newArray to size typed arrays.
     */
    public static final Parcelable.Creator<DistributedOfferRequest> CREATOR = new Parcelable.Creator<DistributedOfferRequest>() {
        public DistributedOfferRequest createFromParcel(Parcel source) {
            return new DistributedOfferRequest(source);
        }

        public DistributedOfferRequest[] newArray(int size) {
            return new DistributedOfferRequest[size];
        }
    };

    private String distributedOfferID;
    private String languageCode;

    /**
     * Creates the request for the given offer and language code.
     */
    public DistributedOfferRequest(String distributedOfferID, String languageCode) {
        this.distributedOfferID = distributedOfferID;
        this.languageCode = languageCode;
    }

    /**
     * Reads distributedOfferID and then languageCode. Since both are strings, swapping these lines
     * would silently swap the two values rather than fail.
     */
    private DistributedOfferRequest(Parcel in) {
        distributedOfferID = in.readString();
        languageCode = in.readString();
    }

    public String getDistributedOfferID() {
        return distributedOfferID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferID);
        dest.writeString(languageCode);
    }
}
