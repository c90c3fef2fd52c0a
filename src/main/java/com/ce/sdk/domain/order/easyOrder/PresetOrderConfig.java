package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.DeliveryInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An easy order preset: the store, order type, how the date and time are chosen ("FIXED",
 * "TODAY", "USER_SELECT", "ASAP"), the preset date and time, and the delivery details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PresetOrderConfig implements Parcelable {

    public static final Parcelable.Creator<PresetOrderConfig> CREATOR = new Parcelable.Creator<PresetOrderConfig>() {
        @Override
        public PresetOrderConfig createFromParcel(Parcel in) {
            return new PresetOrderConfig(in);
        }

        @Override
        public PresetOrderConfig[] newArray(int size) {
            return new PresetOrderConfig[size];
        }
    };

    private String presetOrderConfigId;
    private String locationId;
    private String orderType;
    /**
     * Free strings; the modes named in the class comment are not enforced here, so any other value
     * passes through unchanged.
     */
    private String dateSelectionMode;
    private String timeSelectionMode;
    /**
     * Date and time are stored as given; no parsing or format check happens in this class.
     */
    private String requestedFulfillDate;
    private String requestedFulfillTime;
    private DeliveryInfo deliveryInfo;
    /**
     * False when the JSON omits it, since a boolean field defaults to false.
     */
    private boolean displayPresetValueConfirmationPage;

    /**
     * Creates an empty preset.
     */
    public PresetOrderConfig() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected PresetOrderConfig(Parcel in) {
        // Seven strings, one parcelable, then one byte: this order must match writeToParcel
        // exactly, or later fields read the wrong bytes.
        this.presetOrderConfigId = in.readString();
        this.locationId = in.readString();
        this.orderType = in.readString();
        this.dateSelectionMode = in.readString();
        this.timeSelectionMode = in.readString();
        this.requestedFulfillDate = in.readString();
        this.requestedFulfillTime = in.readString();
        // The class loader lets DeliveryInfo be found; a null written by writeParcelable reads
        // back null.
        this.deliveryInfo = in.readParcelable(DeliveryInfo.class.getClassLoader());
        // Any nonzero byte reads as true, though writeToParcel only ever writes 1 or 0.
        this.displayPresetValueConfirmationPage = in.readByte() != 0;
    }

    /**
     * Returns the preset id.
     */
    public String getPresetOrderConfigId() {
        return presetOrderConfigId;
    }

    /**
     * Sets the preset id.
     */
    public void setPresetOrderConfigId(String presetOrderConfigId) {
        this.presetOrderConfigId = presetOrderConfigId;
    }

    /**
     * Returns the store id.
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * Sets the store id.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Returns the order type.
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * Sets the order type.
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns how the date is chosen.
     */
    public String getDateSelectionMode() {
        return dateSelectionMode;
    }

    /**
     * Sets how the date is chosen.
     */
    public void setDateSelectionMode(String dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }

    /**
     * Returns how the time is chosen.
     */
    public String getTimeSelectionMode() {
        return timeSelectionMode;
    }

    /**
     * Sets how the time is chosen.
     */
    public void setTimeSelectionMode(String timeSelectionMode) {
        this.timeSelectionMode = timeSelectionMode;
    }

    /**
     * Returns the preset date.
     */
    public String getRequestedFulfillDate() {
        return requestedFulfillDate;
    }

    /**
     * Sets the preset date.
     */
    public void setRequestedFulfillDate(String requestedFulfillDate) {
        this.requestedFulfillDate = requestedFulfillDate;
    }

    /**
     * Returns the preset time.
     */
    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    /**
     * Sets the preset time.
     */
    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    /**
     * Returns the delivery details.
     */
    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * Sets the delivery details.
     */
    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    /**
     * Returns whether the preset values are shown for confirmation.
     */
    public boolean getDisplayPresetValueConfirmationPage() {
        // Jackson derives the JSON property name from this getter and its setter, so renaming
        // either changes the field it binds.
        return displayPresetValueConfirmationPage;
    }

    /**
     * Sets whether the preset values are shown for confirmation.
     */
    public void setDisplayPresetValueConfirmationPage(boolean displayPresetValueConfirmationPage) {
        this.displayPresetValueConfirmationPage = displayPresetValueConfirmationPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.presetOrderConfigId);
        dest.writeString(this.locationId);
        dest.writeString(this.orderType);
        dest.writeString(this.dateSelectionMode);
        dest.writeString(this.timeSelectionMode);
        dest.writeString(this.requestedFulfillDate);
        dest.writeString(this.requestedFulfillTime);
        dest.writeParcelable(this.deliveryInfo, flags);
        // The boolean travels as a single byte, 1 for true and 0 for false, matching the read in
        // the constructor.
        dest.writeByte(this.displayPresetValueConfirmationPage ? (byte) 1 : (byte) 0);
    }
}
