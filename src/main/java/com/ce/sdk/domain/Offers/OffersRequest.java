package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for one page of the user's offers. The offer type (an OfferStatus name) is set by the
 * service that sends it.
 */
public class OffersRequest implements Parcelable {

    /**
     * Rebuilds the request on the receiving side of a Parcel. The private Parcel constructor below
     * is the only path it uses.
     */
    public static final Parcelable.Creator<OffersRequest> CREATOR = new Parcelable.Creator<OffersRequest>() {
        public OffersRequest createFromParcel(Parcel source) {
            return new OffersRequest(source);
        }

        public OffersRequest[] newArray(int size) {
            return new OffersRequest[size];
        }
    };

    private String userId;
    private int page;
    private String offerType;

    /**
     * Creates the request for the given user and page.
     */
    public OffersRequest(String userId, int page) {
        this.userId = userId;
        this.page = page;
    }

    /**
     * Reads in the order writeToParcel writes: userId, page, offerType. offerType can come back
     * null, since the public constructor leaves it unset until setOfferType is called.
     */
    private OffersRequest(Parcel in) {
        userId = in.readString();
        page = in.readInt();
        offerType = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public int getPage() {
        return page;
    }

    public String getOfferType() {
        return offerType;
    }

    /**
     * The sending service calls this after construction. Until then offerType is null and is
     * parcelled as null.
     */
    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(page);
        dest.writeString(offerType);
    }
}
