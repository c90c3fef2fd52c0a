/*
 * Holds the saved-card list. It is filled from JSON through the no-argument constructor and
 * setter, and moved between Android components as a Parcelable whose only content is the typed
 * card list.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the saved-card list call: the user's saved cards. Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardListResponse implements Parcelable {

    private List<CreditCard> paymentInstruments;

    public CardListResponse() {
    }

    protected CardListResponse(Parcel in) {
        // Rebuilds each card with CreditCard.CREATOR; a null list written by writeTypedList is
        // read back as null, which getPaymentInstruments then returns.
        paymentInstruments = in.createTypedArrayList(CreditCard.CREATOR);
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
        // Must write exactly what the Parcel constructor reads; an added field needs a matching
        // read at the same position.
        dest.writeTypedList(paymentInstruments);
    }

    /**
     * Returns the saved cards, or null when the reply held none.
     */
    public List<CreditCard> getPaymentInstruments() {
        return paymentInstruments;
    }

    public void setPaymentInstruments(List<CreditCard> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }
}
