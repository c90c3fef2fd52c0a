/*
 * Carries app configuration that Jackson builds from a response, ignoring unknown keys, and that
 * Android can pass between components as a Parcel. Most settings are booleans; besides them the
 * class holds one int, one double, a GiftCard, a CustomCatalog and an optional list of strings.
 * writeToParcel and the Parcel constructor walk one fixed sequence, and the two nested objects
 * write and read their own fields inside it. The layouts of all three classes therefore form one
 * stream that must stay aligned.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigResponse implements Parcelable{

    /**
     * When the JSON has no matching key, Jackson leaves the field alone: booleans stay false,
     * customizationChars stays 0 and catalogShowTime stays 0.0, because the empty constructor sets
     * nothing.
     */
    private boolean deliveryInstructions;
    private int customizationChars;
    private boolean showItemInstructions;
    private boolean isTipDisplay;
    private boolean isFutureDates;
    private boolean hideQtyPicker;
    private boolean showTimeBasedCatalogs;
    private boolean isEasyOrder;
    private boolean isEnterCode;
    private boolean catering;
    private double catalogShowTime;
    private boolean isGuestCheckoutEnabled;
    private boolean showDineIn;
    private boolean hideCustomization;
    private boolean showOrderInstructions;
    private boolean deliveryExternalLinksEnabled;
    private GiftCard giftCard;
    private CustomCatalog customCatalog;
    private List<String> languagesSupported;

    public AppConfigResponse() {
        //empty constructor
    }

    // Booleans are parcelled inverted: 0 means true, 1 means false
    public AppConfigResponse(Parcel in) {
        // Only a 0 reads as true, so true is written as 0 and read back as true, while false is
        // written as 1 and read back as false. The int, double and nested reads sit between the
        // booleans at the same positions as in writeToParcel, and any change in order or type
        // there misaligns everything read after it.
        this.deliveryInstructions = in.readInt() == 0;
        this.customizationChars = in.readInt();
        this.showItemInstructions = in.readInt() == 0;
        this.isTipDisplay = in.readInt() == 0;
        this.isFutureDates = in.readInt() == 0;
        this.hideQtyPicker = in.readInt() == 0;
        this.showTimeBasedCatalogs = in.readInt() == 0;
        this.isEasyOrder = in.readInt() == 0;
        this.isEnterCode = in.readInt() == 0;
        this.catering = in.readInt() == 0;
        // Read as a double at this exact point, between catering and isGuestCheckoutEnabled;
        // reading it as an int would take 4 bytes instead of 8 and shift every later field.
        this.catalogShowTime = in.readDouble();
        this.isGuestCheckoutEnabled = in.readInt() == 0;
        this.showDineIn = in.readInt() == 0;
        this.hideCustomization = in.readInt() == 0;
        this.showOrderInstructions = in.readInt() == 0;
        this.deliveryExternalLinksEnabled = in.readInt() == 0;
        // Each nested object is rebuilt through its own CREATOR with its class loader. These two
        // reads must come after the last boolean and before the list flag.
        this.giftCard = in.readParcelable(GiftCard.class.getClassLoader());
        this.customCatalog = in.readParcelable(CustomCatalog.class.getClassLoader());
        // A flag of 1 means list data follows; any other value leaves the field null. An empty
        // list is written as flag 1 with zero items, so it comes back as an empty ArrayList rather
        // than null.
        byte langaugeSupportedNull = in.readByte();
        if (langaugeSupportedNull == 1) {
            this.languagesSupported = new ArrayList<String>();
            // readList appends into the new list the elements that writeList stored.
            in.readList(this.languagesSupported, String.class.getClassLoader());
        } else
            this.languagesSupported = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout and passes the flags value i on to the nested writeParcelable
     * calls.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.deliveryInstructions ? 0 : 1);
        parcel.writeInt(this.customizationChars);
        parcel.writeInt(this.showItemInstructions ? 0 : 1);
        parcel.writeInt(this.isTipDisplay ? 0 : 1);
        parcel.writeInt(this.isFutureDates ? 0 : 1);
        parcel.writeInt(this.hideQtyPicker ? 0 : 1);
        parcel.writeInt(this.showTimeBasedCatalogs ? 0 : 1);
        parcel.writeInt(this.isEasyOrder ? 0 : 1);
        parcel.writeInt(this.isEnterCode ? 0 : 1);
        parcel.writeInt(this.catering ? 0 : 1);
        parcel.writeDouble(this.catalogShowTime);
        parcel.writeInt(this.isGuestCheckoutEnabled ? 0 : 1);
        parcel.writeInt(this.showDineIn ? 0 : 1);
        parcel.writeInt(this.hideCustomization ? 0 : 1);
        parcel.writeInt(this.showOrderInstructions ? 0 : 1);
        parcel.writeInt(this.deliveryExternalLinksEnabled ? 0 : 1);
        // writeParcelable records type information that lets readParcelable find the matching
        // CREATOR; GiftCard and then CustomCatalog append their own fields.
        parcel.writeParcelable(this.giftCard,i);
        parcel.writeParcelable(this.customCatalog,i);
        // A null list writes only the 0x00 byte, so the reader must check this byte before it
        // reads any list data.
        if (this.languagesSupported == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.languagesSupported);
        }

    }

    /**
     * Android looks up this field by name; it delegates to the public Parcel constructor.
     */
    public static final Parcelable.Creator<AppConfigResponse> CREATOR = new Parcelable.Creator<AppConfigResponse>() {
        @Override
        public AppConfigResponse createFromParcel(Parcel in) {
            return new AppConfigResponse(in);
        }

        @Override
        public AppConfigResponse[] newArray(int size) {
            return new AppConfigResponse[size];
        }
    };

    public boolean isDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(boolean deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public int getCustomizationChars() {
        return customizationChars;
    }

    public void setCustomizationChars(int customizationChars) {
        this.customizationChars = customizationChars;
    }

    public boolean isShowItemInstructions() {
        return showItemInstructions;
    }

    public void setShowItemInstructions(boolean showItemInstructions) {
        this.showItemInstructions = showItemInstructions;
    }

    public boolean isTipDisplay() {
        return isTipDisplay;
    }

    public void setIsTipDisplay(boolean isTipDisplay) {
        this.isTipDisplay = isTipDisplay;
    }

    public boolean isFutureDates() {
        return isFutureDates;
    }

    public void setIsFutureDates(boolean isFutureDates) {
        this.isFutureDates = isFutureDates;
    }

    public boolean isHideQtyPicker() {
        return hideQtyPicker;
    }

    public void setHideQtyPicker(boolean hideQtyPicker) {
        this.hideQtyPicker = hideQtyPicker;
    }

    public boolean isShowTimeBasedCatalogs() {
        return showTimeBasedCatalogs;
    }

    public void setShowTimeBasedCatalogs(boolean showTimeBasedCatalogs) {
        this.showTimeBasedCatalogs = showTimeBasedCatalogs;
    }

    public double getCatalogShowTime() {
        return catalogShowTime;
    }

    public void setCatalogShowTime(double catalogShowTime) {
        this.catalogShowTime = catalogShowTime;
    }

    public boolean isEnterCode() {
        return isEnterCode;
    }

    public void setIsEnterCode(boolean isEnterCode) {
        this.isEnterCode = isEnterCode;
    }

    public boolean isEasyOrder() {
        return isEasyOrder;
    }

    public void setIsEasyOrder(boolean isEasyOrder) {
        this.isEasyOrder = isEasyOrder;
    }

    public boolean isCatering() {
        return catering;
    }

    public void setCatering(boolean catering) {
        this.catering = catering;
    }

    public boolean isGuestCheckoutEnabled() {
        return isGuestCheckoutEnabled;
    }

    public void setIsGuestCheckoutEnabled(boolean isGuestCheckoutEnabled) {
        this.isGuestCheckoutEnabled = isGuestCheckoutEnabled;
    }

    public boolean isShowDineIn() {
        return showDineIn;
    }

    public void setShowDineIn(boolean showDineIn) {
        this.showDineIn = showDineIn;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(GiftCard giftCard) {
        this.giftCard = giftCard;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it also
     * change this object.
     */
    public List<String> getLanguagesSupported() {
        return languagesSupported;
    }

    public void setLanguagesSupported(List<String> languagesSupported) {
        this.languagesSupported = languagesSupported;
    }

    public CustomCatalog getCustomCatalog() {
        return customCatalog;
    }

    public void setCustomCatalog(CustomCatalog customCatalog) {
        this.customCatalog = customCatalog;
    }

    public boolean isHideCustomization() {
        return hideCustomization;
    }

    public void setHideCustomization(boolean hideCustomization) {
        this.hideCustomization = hideCustomization;
    }

    public boolean isShowOrderInstructions() {
        return showOrderInstructions;
    }

    public void setShowOrderInstructions(boolean showOrderInstructions) {
        this.showOrderInstructions = showOrderInstructions;
    }

    public boolean isDeliveryExternalLinksEnabled() {
        return deliveryExternalLinksEnabled;
    }

    public void setDeliveryExternalLinksEnabled(boolean deliveryExternalLinksEnabled) {
        this.deliveryExternalLinksEnabled = deliveryExternalLinksEnabled;
    }

}
