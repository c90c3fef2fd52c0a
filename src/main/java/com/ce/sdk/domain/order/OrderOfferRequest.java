package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of the order offers call: the location, local time, language and the order lines.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRequest implements Parcelable {

    public static final Parcelable.Creator<OrderOfferRequest> CREATOR = new Parcelable.Creator<OrderOfferRequest>() {
        @Override
        public OrderOfferRequest createFromParcel(Parcel in) {
            return new OrderOfferRequest(in);
        }

        @Override
        public OrderOfferRequest[] newArray(int size) {
            return new OrderOfferRequest[size];
        }
    };

    /**
     * Coordinates, local time and language code are free strings; nothing here checks their
     * format.
     */
    private String latitude;
    private String longitude;
    private String localDateTime;
    private String languageCode;
    /**
     * Lines parcel through OrderItem.CREATOR, so a change to OrderItem's parcel layout changes
     * this request's layout too.
     */
    private List<OrderItem> orderItems;

    /**
     * Creates an empty request.
     */
    public OrderOfferRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderOfferRequest(Parcel in) {
        // Four strings, then the list, in the order writeToParcel writes them.
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.localDateTime = in.readString();
        this.languageCode = in.readString();
        // A null list comes back null and an empty one empty; callers must not assume non-null.
        this.orderItems = in.createTypedArrayList(OrderItem.CREATOR);
    }

    /**
     * Returns the latitude.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the longitude.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the local date and time.
     */
    public String getLocalDateTime() {
        return localDateTime;
    }

    /**
     * Sets the local date and time.
     */
    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    /**
     * Returns the language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the language code.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Returns the order lines.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Sets the order lines.
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.localDateTime);
        dest.writeString(this.languageCode);
        // The list goes last; moving it needs the same move in the constructor.
        dest.writeTypedList(this.orderItems);
    }
}
