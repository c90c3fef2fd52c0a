package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request for an easy order preset by its short code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreConfigOrderRequest implements Parcelable {

    /**
     * Android finds this through the public static field named CREATOR.
     */
    public static final Parcelable.Creator<PreConfigOrderRequest> CREATOR = new Parcelable.Creator<PreConfigOrderRequest>() {
        @Override
        public PreConfigOrderRequest createFromParcel(Parcel in) {
            return new PreConfigOrderRequest(in);
        }

        @Override
        public PreConfigOrderRequest[] newArray(int size) {
            return new PreConfigOrderRequest[size];
        }
    };

    /**
     * Both fields are free strings; nothing here checks the short code or language code format.
     */
    private String shortCode;
    private String languageCode;

    /**
     * Creates an empty request.
     */
    public PreConfigOrderRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected PreConfigOrderRequest(Parcel in) {
        // Both are strings, so swapping the read or write order would not fail but would swap
        // short code and language code.
        this.shortCode = in.readString();
        this.languageCode = in.readString();
    }

    /**
     * Returns the short code.
     */
    public String getShortCode() {
        return shortCode;
    }

    /**
     * Sets the short code.
     */
    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    /**
     * Returns the language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the language code.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shortCode);
        dest.writeString(this.languageCode);
    }
}
