package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of an offer status change or redeem. The server sends no body that is used, so it
 * holds only the HTTP status.
 */
public class OfferStatusUpdateResponse implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds the result through the private Parcel constructor.
     */
    public static final Parcelable.Creator<OfferStatusUpdateResponse> CREATOR = new Parcelable.Creator<OfferStatusUpdateResponse>() {
        public OfferStatusUpdateResponse createFromParcel(Parcel source) {
            return new OfferStatusUpdateResponse(source);
        }

        public OfferStatusUpdateResponse[] newArray(int size) {
            return new OfferStatusUpdateResponse[size];
        }
    };

    /**
     * Only the HTTP status code is kept. Callers tell success from failure by it.
     */
    private int statusCode;

    /**
     * Creates the result with the given HTTP status.
     */
    public OfferStatusUpdateResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Reads the single int that writeToParcel writes.
     */
    private OfferStatusUpdateResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }
}
