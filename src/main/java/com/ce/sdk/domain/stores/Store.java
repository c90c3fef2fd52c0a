/*
 * Models a store as read from JSON. It carries display texts, an address, coordinates and a phone
 * number, plus separate pickup and delivery settings: hours, preparation times, intervals,
 * time-slot flags, ASAP flags and value limits. The nested DisplayInfo, OrderHours, StoreAddress
 * and OrderValueLimits objects travel inside its Parcel, so writeToParcel and the private
 * constructor must go through every field in one shared order. Identity in sets and maps rests on
 * storeId alone, while sorting uses the title.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A store (location) of the brand: identity, display texts, address and position, and its pickup
 * and delivery settings. Two stores are equal when their store ids are; stores sort by title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Parcelable, Comparable<Store> {

    /**
     * Android finds this field by its name and rebuilds a Store through the private constructor,
     * including its nested lists and objects.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * This is the only field that equals and hashCode read. Changing it on a Store that already
     * sits in a HashSet, or serves as a HashMap key, leaves that Store in the wrong bucket.
     */
    private String storeId;

    /**
     * compareTo sorts by this field, and toString prints it.
     */
    private String title;

    private String shortDescription;

    /**
     * Null when the JSON has no such list. The Parcel form keeps a null list distinct from an
     * empty one.
     */
    private List<DisplayInfo> displayInfo;

    private StoreAddress address;

    /**
     * Both coordinates stay 0.0 when the JSON leaves them out.
     */
    private double latitude;

    private double longitude;

    private String phoneNumber;

    /**
     * Boolean flags read as false when the JSON leaves them out.
     */
    private boolean pickupOrdersAccepted;

    private boolean deliveryOrdersAccepted;

    /**
     * Holds one OrderHours entry per listed day. The pickup and delivery lists are separate, and
     * either one may be null.
     */
    private List<OrderHours> pickupOrderHours;

    private List<OrderHours> deliveryOrderHours;

    /**
     * Minutes a pickup order takes to prepare.
     */
    private int pickupProcessingTime;

    /**
     * Minutes a delivery order takes to prepare.
     */
    private int deliveryProcessingTime;

    private int pickupAvailabilityInterval;

    private int deliveryAvailabilityInterval;

    private boolean showPickupTimeSlots;

    private boolean showDeliveryTimeSlots;

    private boolean pickupAsapSupported;

    private boolean deliveryAsapSupported;

    /**
     * The pickup and delivery limits are separate objects, and either one may be null.
     * writeParcelable writes a null marker for null, and readParcelable turns that marker back
     * into null.
     */
    private OrderValueLimits pickupOrderValueLimits;

    private OrderValueLimits deliveryOrderValueLimits;

    public Store() {
    }

    /**
     * Reads every field in the exact order that writeToParcel writes them. A field that is added,
     * removed or moved must change in both methods, or every later value is read from the wrong
     * position.
     */
    private Store(Parcel parcel) {
        storeId = parcel.readString();
        title = parcel.readString();
        shortDescription = parcel.readString();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        // readParcelable needs the StoreAddress class loader to rebuild the nested object from the
        // class name that writeParcelable recorded.
        address = parcel.readParcelable(StoreAddress.class.getClassLoader());
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        phoneNumber = parcel.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        pickupOrdersAccepted = parcel.readByte() != 0;
        deliveryOrdersAccepted = parcel.readByte() != 0;
        // The pickup hours come before the delivery hours, both here and in writeToParcel. Each
        // list reads back as it was written, or as null where a null list was written.
        pickupOrderHours = parcel.createTypedArrayList(OrderHours.CREATOR);
        deliveryOrderHours = parcel.createTypedArrayList(OrderHours.CREATOR);
        pickupProcessingTime = parcel.readInt();
        deliveryProcessingTime = parcel.readInt();
        pickupAvailabilityInterval = parcel.readInt();
        deliveryAvailabilityInterval = parcel.readInt();
        showPickupTimeSlots = parcel.readByte() != 0;
        showDeliveryTimeSlots = parcel.readByte() != 0;
        pickupAsapSupported = parcel.readByte() != 0;
        deliveryAsapSupported = parcel.readByte() != 0;
        // The pickup limits come before the delivery limits, both here and in writeToParcel.
        pickupOrderValueLimits = parcel.readParcelable(OrderValueLimits.class.getClassLoader());
        deliveryOrderValueLimits = parcel.readParcelable(OrderValueLimits.class.getClassLoader());
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public StoreAddress getAddress() {
        return address;
    }

    public void setAddress(StoreAddress address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isPickupOrdersAccepted() {
        return pickupOrdersAccepted;
    }

    public void setPickupOrdersAccepted(boolean pickupOrdersAccepted) {
        this.pickupOrdersAccepted = pickupOrdersAccepted;
    }

    public boolean isDeliveryOrdersAccepted() {
        return deliveryOrdersAccepted;
    }

    public void setDeliveryOrdersAccepted(boolean deliveryOrdersAccepted) {
        this.deliveryOrdersAccepted = deliveryOrdersAccepted;
    }

    public List<OrderHours> getPickupOrderHours() {
        return pickupOrderHours;
    }

    public void setPickupOrderHours(List<OrderHours> pickupOrderHours) {
        this.pickupOrderHours = pickupOrderHours;
    }

    public List<OrderHours> getDeliveryOrderHours() {
        return deliveryOrderHours;
    }

    public void setDeliveryOrderHours(List<OrderHours> deliveryOrderHours) {
        this.deliveryOrderHours = deliveryOrderHours;
    }

    public int getPickupProcessingTime() {
        return pickupProcessingTime;
    }

    public void setPickupProcessingTime(int pickupProcessingTime) {
        this.pickupProcessingTime = pickupProcessingTime;
    }

    public int getDeliveryProcessingTime() {
        return deliveryProcessingTime;
    }

    public void setDeliveryProcessingTime(int deliveryProcessingTime) {
        this.deliveryProcessingTime = deliveryProcessingTime;
    }

    public int getPickupAvailabilityInterval() {
        return pickupAvailabilityInterval;
    }

    public void setPickupAvailabilityInterval(int pickupAvailabilityInterval) {
        this.pickupAvailabilityInterval = pickupAvailabilityInterval;
    }

    public int getDeliveryAvailabilityInterval() {
        return deliveryAvailabilityInterval;
    }

    public void setDeliveryAvailabilityInterval(int deliveryAvailabilityInterval) {
        this.deliveryAvailabilityInterval = deliveryAvailabilityInterval;
    }

    public boolean isShowPickupTimeSlots() {
        return showPickupTimeSlots;
    }

    public void setShowPickupTimeSlots(boolean showPickupTimeSlots) {
        this.showPickupTimeSlots = showPickupTimeSlots;
    }

    public boolean isShowDeliveryTimeSlots() {
        return showDeliveryTimeSlots;
    }

    public void setShowDeliveryTimeSlots(boolean showDeliveryTimeSlots) {
        this.showDeliveryTimeSlots = showDeliveryTimeSlots;
    }

    public boolean isPickupAsapSupported() {
        return pickupAsapSupported;
    }

    public void setPickupAsapSupported(boolean pickupAsapSupported) {
        this.pickupAsapSupported = pickupAsapSupported;
    }

    public boolean isDeliveryAsapSupported() {
        return deliveryAsapSupported;
    }

    public void setDeliveryAsapSupported(boolean deliveryAsapSupported) {
        this.deliveryAsapSupported = deliveryAsapSupported;
    }

    public OrderValueLimits getPickupOrderValueLimits() {
        return pickupOrderValueLimits;
    }

    public void setPickupOrderValueLimits(OrderValueLimits pickupOrderValueLimits) {
        this.pickupOrderValueLimits = pickupOrderValueLimits;
    }

    public OrderValueLimits getDeliveryOrderValueLimits() {
        return deliveryOrderValueLimits;
    }

    public void setDeliveryOrderValueLimits(OrderValueLimits deliveryOrderValueLimits) {
        this.deliveryOrderValueLimits = deliveryOrderValueLimits;
    }

    /**
     * Orders stores by title, ignoring case; stores without a title come last.
     */
    @Override
    public int compareTo(Store another) {
        // another must not be null, because its title is read right away and a null would throw a
        // NullPointerException. When this store has no title, the result is 0 if the other store
        // has none either, and otherwise 1, which puts this store last.
        if (title == null) {
            return another.title == null ? 0 : 1;
        }
        // This store has a title and the other does not, so -1 puts this store first.
        if (another.title == null) {
            return -1;
        }
        // Case is ignored, so "apple" sorts before "Banana", and "Cafe" ranks equal to "cafe"
        // whatever the two store ids are.
        return title.compareToIgnoreCase(another.title);
    }

    /**
     * Two stores are equal when they have the same store id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and objects of other types. An instance of a subclass with the
        // same id can still match.
        if (!(o instanceof Store)) {
            return false;
        }
        Store other = (Store) o;
        // Two stores whose ids are both null are equal. No other field counts, not even the title
        // or the hours.
        return storeId != null ? storeId.equals(other.storeId) : other.storeId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal stores always get the same hash. Every
        // store without an id hashes to 0.
        return storeId != null ? storeId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the Parcel layout that the private constructor reads.
        dest.writeString(storeId);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeTypedList(displayInfo);
        // writeParcelable records the class name of the nested object before its data, or a null
        // marker, so that readParcelable can rebuild it.
        dest.writeParcelable(address, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(phoneNumber);
        // Each boolean is packed as one byte, 1 for true and 0 for false, to match the readByte
        // calls in the constructor.
        dest.writeByte((byte) (pickupOrdersAccepted ? 1 : 0));
        dest.writeByte((byte) (deliveryOrdersAccepted ? 1 : 0));
        dest.writeTypedList(pickupOrderHours);
        dest.writeTypedList(deliveryOrderHours);
        dest.writeInt(pickupProcessingTime);
        dest.writeInt(deliveryProcessingTime);
        dest.writeInt(pickupAvailabilityInterval);
        dest.writeInt(deliveryAvailabilityInterval);
        dest.writeByte((byte) (showPickupTimeSlots ? 1 : 0));
        dest.writeByte((byte) (showDeliveryTimeSlots ? 1 : 0));
        dest.writeByte((byte) (pickupAsapSupported ? 1 : 0));
        dest.writeByte((byte) (deliveryAsapSupported ? 1 : 0));
        // The same flags are passed on to the nested limit objects, just as for the address.
        dest.writeParcelable(pickupOrderValueLimits, flags);
        dest.writeParcelable(deliveryOrderValueLimits, flags);
    }

    @Override
    public String toString() {
        // Shows only the id and the title and leaves all other fields out.
        return "Store [storeId=" + storeId + ", title=" + title + "]";
    }
}
