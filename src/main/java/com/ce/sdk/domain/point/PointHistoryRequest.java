/*
 * Wraps a Paging value as the request for one page of loyalty history, and can be passed between
 * components as a Parcel.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * Asks for one page of the loyalty account history.
 */
public class PointHistoryRequest implements Parcelable {

    public static final Parcelable.Creator<PointHistoryRequest> CREATOR = new Parcelable.Creator<PointHistoryRequest>() {
        public PointHistoryRequest createFromParcel(Parcel source) {
            return new PointHistoryRequest(source);
        }

        public PointHistoryRequest[] newArray(int size) {
            return new PointHistoryRequest[size];
        }
    };

    private Paging paging;

    /**
     * Creates the request for the given page; count and currentPage select it.
     */
    public PointHistoryRequest(Paging paging) {
        this.paging = paging;
    }

    private PointHistoryRequest(Parcel in) {
        // readValue rebuilds the value from the type that writeValue recorded, using the class
        // loader of Paging. A paging that was written as null reads back as null.
        paging = (Paging) in.readValue(Paging.class.getClassLoader());
    }

    public Paging getPaging() {
        return paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the type of the value along with its data, so Paging must be a type
        // that Parcel can write.
        dest.writeValue(paging);
    }
}
