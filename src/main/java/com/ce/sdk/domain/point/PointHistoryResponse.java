/*
 * Holds one page of point history entries together with the paging data for that page. Jackson
 * fills it from JSON and skips any fields it does not know. As a Parcelable it can be passed
 * between Android components: writeToParcel writes the paging and then the list, and the parcel
 * constructor reads them back in that same order.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistoryResponse implements Parcelable {

    public static final Parcelable.Creator<PointHistoryResponse> CREATOR = new Parcelable.Creator<PointHistoryResponse>() {
        public PointHistoryResponse createFromParcel(Parcel source) {
            return new PointHistoryResponse(source);
        }

        public PointHistoryResponse[] newArray(int size) {
            return new PointHistoryResponse[size];
        }
    };

    private Paging paging;
    private List<PointHistory> loyaltyHistories;

    /**
     * The list is created before reading, so after unparceling the field always holds a list. The
     * entries are rebuilt through PointHistory.CREATOR, which matches writeTypedList in
     * writeToParcel.
     */
    protected PointHistoryResponse(Parcel in) {
        this.paging = (Paging) in.readValue(Paging.class.getClassLoader());
        this.loyaltyHistories = new ArrayList<PointHistory>();
        in.readTypedList(this.loyaltyHistories, PointHistory.CREATOR);
    }

    public PointHistoryResponse(Paging paging, List<PointHistory> loyaltyHistories) {
        super();
        this.paging = paging;
        this.loyaltyHistories = loyaltyHistories;
    }

    public PointHistoryResponse() {
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public List<PointHistory> getLoyaltyHistories() {
        return loyaltyHistories;
    }

    public void setLoyaltyHistories(List<PointHistory> loyaltyHistories) {
        this.loyaltyHistories = loyaltyHistories;
    }

    @Override
    public String toString() {
        return "PointHistoryResponse [paging=" + paging + ", loyaltyHistories=" + loyaltyHistories + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the value's type next to its data, so readValue in the parcel
        // constructor can rebuild the Paging, or a null.
        dest.writeValue(this.paging);
        dest.writeTypedList(this.loyaltyHistories);
    }
}
