package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pickup and delivery availability of a store. The available times map a day to its times
 * (the day and a time joined with "T" give a date-time).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityResponse implements Parcelable {

    /**
     * Android uses this to rebuild the response; the constructor it calls must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<OrderAvailabilityResponse> CREATOR = new Parcelable.Creator<OrderAvailabilityResponse>() {
        @Override
        public OrderAvailabilityResponse createFromParcel(Parcel in) {
            return new OrderAvailabilityResponse(in);
        }

        @Override
        public OrderAvailabilityResponse[] newArray(int size) {
            return new OrderAvailabilityResponse[size];
        }
    };

    private boolean pickupAvailable;
    private boolean deliveryAvailable;
    private boolean withinDeliveryDistance;
    private boolean pickupAsapAvailable;
    private boolean deliveryAsapAvailable;
    /**
     * Each day maps to an array of time strings. Android Parcel cannot write such a map directly,
     * hence writeTimes and readTimes.
     */
    private Map<String, String[]> pickupAvailableTimes;
    private Map<String, String[]> deliveryAvailableTimes;
    private String firstAvailablePickupTime;
    private String firstAvailableDeliveryTime;
    private List<String> pickupOffDays;
    private List<String> deliveryOffDays;

    /**
     * Creates an empty response.
     */
    public OrderAvailabilityResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderAvailabilityResponse(Parcel in) {
        // Each flag is one byte written as 1 or 0, and any non-zero byte reads as true. The five
        // flags must keep the same order on both sides.
        this.pickupAvailable = in.readByte() != 0;
        this.deliveryAvailable = in.readByte() != 0;
        this.withinDeliveryDistance = in.readByte() != 0;
        this.pickupAsapAvailable = in.readByte() != 0;
        this.deliveryAsapAvailable = in.readByte() != 0;
        // Pickup times come before delivery times, matching the write order. Swapping the two
        // would silently exchange the schedules.
        this.pickupAvailableTimes = readTimes(in);
        this.deliveryAvailableTimes = readTimes(in);
        this.firstAvailablePickupTime = in.readString();
        this.firstAvailableDeliveryTime = in.readString();
        // A null list reads back as null rather than empty.
        this.pickupOffDays = in.createStringArrayList();
        this.deliveryOffDays = in.createStringArrayList();
    }

    /**
     * Returns whether pickup is available.
     */
    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    /**
     * Sets whether pickup is available.
     */
    public void setPickupAvailable(boolean pickupAvailable) {
        this.pickupAvailable = pickupAvailable;
    }

    /**
     * Returns whether delivery is available.
     */
    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    /**
     * Sets whether delivery is available.
     */
    public void setDeliveryAvailable(boolean deliveryAvailable) {
        this.deliveryAvailable = deliveryAvailable;
    }

    /**
     * Returns whether the address is within the delivery distance.
     */
    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    /**
     * Sets whether the address is within the delivery distance.
     */
    public void setWithinDeliveryDistance(boolean withinDeliveryDistance) {
        this.withinDeliveryDistance = withinDeliveryDistance;
    }

    /**
     * Returns whether pickup as soon as possible is available.
     */
    public boolean isPickupAsapAvailable() {
        return pickupAsapAvailable;
    }

    /**
     * Sets whether pickup as soon as possible is available.
     */
    public void setPickupAsapAvailable(boolean pickupAsapAvailable) {
        this.pickupAsapAvailable = pickupAsapAvailable;
    }

    /**
     * Returns whether delivery as soon as possible is available.
     */
    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    /**
     * Sets whether delivery as soon as possible is available.
     */
    public void setDeliveryAsapAvailable(boolean deliveryAsapAvailable) {
        this.deliveryAsapAvailable = deliveryAsapAvailable;
    }

    /**
     * Returns the pickup times by day.
     */
    public Map<String, String[]> getPickupAvailableTimes() {
        return pickupAvailableTimes;
    }

    /**
     * Sets the pickup times by day.
     */
    public void setPickupAvailableTimes(Map<String, String[]> pickupAvailableTimes) {
        this.pickupAvailableTimes = pickupAvailableTimes;
    }

    /**
     * Returns the delivery times by day.
     */
    public Map<String, String[]> getDeliveryAvailableTimes() {
        return deliveryAvailableTimes;
    }

    /**
     * Sets the delivery times by day.
     */
    public void setDeliveryAvailableTimes(Map<String, String[]> deliveryAvailableTimes) {
        this.deliveryAvailableTimes = deliveryAvailableTimes;
    }

    /**
     * Returns the first available pickup time.
     */
    public String getFirstAvailablePickupTime() {
        return firstAvailablePickupTime;
    }

    /**
     * Sets the first available pickup time.
     */
    public void setFirstAvailablePickupTime(String firstAvailablePickupTime) {
        this.firstAvailablePickupTime = firstAvailablePickupTime;
    }

    /**
     * Returns the first available delivery time.
     */
    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    /**
     * Sets the first available delivery time.
     */
    public void setFirstAvailableDeliveryTime(String firstAvailableDeliveryTime) {
        this.firstAvailableDeliveryTime = firstAvailableDeliveryTime;
    }

    /**
     * Returns the days without pickup.
     */
    public List<String> getPickupOffDays() {
        return pickupOffDays;
    }

    /**
     * Sets the days without pickup.
     */
    public void setPickupOffDays(List<String> pickupOffDays) {
        this.pickupOffDays = pickupOffDays;
    }

    /**
     * Returns the days without delivery.
     */
    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }

    /**
     * Sets the days without delivery.
     */
    public void setDeliveryOffDays(List<String> deliveryOffDays) {
        this.deliveryOffDays = deliveryOffDays;
    }

    /**
     * Writes a day-to-times map, keeping its order; null is written as -1.
     */
    private static void writeTimes(Parcel dest, Map<String, String[]> times) {
        // Null is written as -1 so it stays distinct from an empty map, which is written as 0.
        if (times == null) {
            dest.writeInt(-1);
            return;
        }
        // The count comes first so the reader knows how many day and times pairs follow.
        dest.writeInt(times.size());
        // The pairs are written in the map's own iteration order. When Jackson built the map, that
        // is the order of the JSON.
        for (Map.Entry<String, String[]> entry : times.entrySet()) {
            dest.writeString(entry.getKey());
            // A null times array is allowed and reads back as null through createStringArray.
            dest.writeStringArray(entry.getValue());
        }
    }

    /**
     * Reads a map written by writeTimes.
     */
    private static Map<String, String[]> readTimes(Parcel in) {
        int size = in.readInt();
        // Any negative count means the map was null. Only -1 is ever written.
        if (size < 0) {
            return null;
        }
        // A LinkedHashMap keeps the days in the order they were written, so a round trip does not
        // reshuffle them. For example, three days written in date order come back in date order.
        Map<String, String[]> times = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String day = in.readString();
            // Each value is read right after its key, matching writeTimes. The keys came from a
            // map, so none repeats.
            times.put(day, in.createStringArray());
        }
        return times;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep these writes in the same order as the reads in the parcel constructor.
        dest.writeByte(this.pickupAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deliveryAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.withinDeliveryDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pickupAsapAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deliveryAsapAvailable ? (byte) 1 : (byte) 0);
        writeTimes(dest, this.pickupAvailableTimes);
        writeTimes(dest, this.deliveryAvailableTimes);
        dest.writeString(this.firstAvailablePickupTime);
        dest.writeString(this.firstAvailableDeliveryTime);
        // Pickup off-days are written before delivery off-days; the reader relies on this order.
        dest.writeStringList(this.pickupOffDays);
        dest.writeStringList(this.deliveryOffDays);
    }
}
