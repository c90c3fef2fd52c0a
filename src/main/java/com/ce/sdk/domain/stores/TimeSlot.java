/*
 * Holds one opening slot as start and end time strings, which the code keeps as plain text and
 * never parses or compares. Jackson fills it through the setters. The parcel form is the start
 * time and then the end time, read back in the same order by the private constructor.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One opening slot of a store's order hours, with start and end times as "HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSlot implements Parcelable {

    public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
        public TimeSlot createFromParcel(Parcel source) {
            return new TimeSlot(source);
        }

        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

    private String startTime;

    private String endTime;

    public TimeSlot() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping the two reads would silently
     * exchange start and end.
     */
    private TimeSlot(Parcel parcel) {
        startTime = parcel.readString();
        endTime = parcel.readString();
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
