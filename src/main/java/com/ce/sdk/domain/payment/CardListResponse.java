package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the saved-card list call. No caller reads its content yet, so it keeps none; unknown JSON
 * properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardListResponse implements Parcelable {

    public CardListResponse() {
    }

    protected CardListResponse(Parcel in) {
    }

    public static final Creator<CardListResponse> CREATOR = new Creator<CardListResponse>() {
        @Override
        public CardListResponse createFromParcel(Parcel in) {
            return new CardListResponse(in);
        }

        @Override
        public CardListResponse[] newArray(int size) {
            return new CardListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
