/*
 * Describes when a store takes orders on one day, as a list of TimeSlot values. A Store holds one
 * list of these for pickup and another for delivery.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The order hours of a store for one day of the week (English full day name, e.g. "Monday").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHours implements Parcelable {

    public static final Parcelable.Creator<OrderHours> CREATOR = new Parcelable.Creator<OrderHours>() {
        public OrderHours createFromParcel(Parcel source) {
            return new OrderHours(source);
        }

        public OrderHours[] newArray(int size) {
            return new OrderHours[size];
        }
    };

    private String dayOfWeek;

    /**
     * Null when the JSON leaves it out. The Parcel form keeps a null list distinct from an empty
     * one.
     */
    private List<TimeSlot> timeSlots;

    public OrderHours() {
    }

    private OrderHours(Parcel parcel) {
        dayOfWeek = parcel.readString();
        // createTypedArrayList returns null for the -1 size that writeTypedList writes for a null
        // list. Otherwise it builds each TimeSlot through the TimeSlot CREATOR.
        timeSlots = parcel.createTypedArrayList(TimeSlot.CREATOR);
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayOfWeek);
        // Writes the list size and then each slot, or -1 when the list is null.
        dest.writeTypedList(timeSlots);
    }
}
