/*
 * Holds one page of offers together with its Paging, and Jackson fills both through the no-arg
 * constructor and the setters. For Parcel transport, paging goes through writeValue/readValue and
 * the offers through a typed list. The private constructor must read them in that same order.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the user's distributed offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersResponse implements Parcelable {

    public static final Parcelable.Creator<OffersResponse> CREATOR = new Parcelable.Creator<OffersResponse>() {
        public OffersResponse createFromParcel(Parcel source) {
            return new OffersResponse(source);
        }

        public OffersResponse[] newArray(int size) {
            return new OffersResponse[size];
        }
    };

    private Paging paging;
    private List<OfferDetailBrief> offers;

    public OffersResponse() {
    }

    private OffersResponse(Parcel in) {
        // writeValue tags the value's type, so a null paging comes back as null. The Paging class
        // loader is needed to find its CREATOR.
        paging = (Paging) in.readValue(Paging.class.getClassLoader());
        // This pairs with writeTypedList. A null list is written with a negative length and comes
        // back as null.
        offers = in.createTypedArrayList(OfferDetailBrief.CREATOR);
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public List<OfferDetailBrief> getOffers() {
        return offers;
    }

    public void setOffers(List<OfferDetailBrief> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(paging);
        dest.writeTypedList(offers);
    }
}
