/*
 * Holds one total from the points summary reply. Jackson can fill it through the setter, and it is
 * passed between components as a Parcel.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The summary of the user's loyalty points, in thousandths of a point.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointSummaryResponse implements Parcelable {

    public static final Parcelable.Creator<PointSummaryResponse> CREATOR = new Parcelable.Creator<PointSummaryResponse>() {
        public PointSummaryResponse createFromParcel(Parcel source) {
            return new PointSummaryResponse(source);
        }

        public PointSummaryResponse[] newArray(int size) {
            return new PointSummaryResponse[size];
        }
    };

    /**
     * A long, so a total can go beyond the int limit of 2,147,483,647. For example, 2,500,000,000
     * stands for 2,500,000 points. The value stays 0 when the JSON leaves it out.
     */
    private long totalOriginalpoints;

    public PointSummaryResponse() {
    }

    private PointSummaryResponse(Parcel in) {
        // This read must stay readLong to match writeLong. Reading an int here would misalign
        // every value that follows.
        totalOriginalpoints = in.readLong();
    }

    public long getTotalOriginalpoints() {
        return totalOriginalpoints;
    }

    public void setTotalOriginalpoints(long totalOriginalpoints) {
        this.totalOriginalpoints = totalOriginalpoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalOriginalpoints);
    }
}
