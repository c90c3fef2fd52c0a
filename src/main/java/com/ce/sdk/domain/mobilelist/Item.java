/*
 * Models a menu item or an option item: identifiers, price, selection limits, modifier flags,
 * nested option groups, ordering channels and a free-form string map. Jackson fills it through
 * setters and ignores unknown JSON fields. writeToParcel and the private constructor follow one
 * fixed field order. Ordering channels travel as their enum names, and the string map uses the
 * length-prefixed layout of writeStringMap and readStringMap, which SubGroup also uses for its own
 * map. Any added field must be written and read at the same position in both methods.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A menu item, or an option item inside an option group. The price is in thousandths of the
 * currency unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    private String itemId;

    private String externalId;

    private String catalogId;

    private String orderItemId;

    private String sku;

    private String upc;

    private String brandId;

    private List<DisplayInfo> displayInfo;

    private int price;

    private int maxItemSelections;

    private int minItemSelections;

    private boolean defaultModifier;

    private boolean lockedModifier;

    private boolean inheritParentOptions;

    /**
     * Never null unless set so: callers add inherited option groups to this list in place.
     */
    private List<SubGroup> optionGroups = new ArrayList<>();

    /**
     * Starts empty for objects made by Jackson or the no-argument constructor; after parceling it
     * can be null if null was written.
     */
    private List<OrderingChannel> orderingChannels = new ArrayList<>();

    /**
     * Survives parceling as null when null, distinct from an empty map; see writeStringMap.
     */
    private Map<String, String> extendedAttributes;

    public Item() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later read.
     */
    private Item(Parcel parcel) {
        itemId = parcel.readString();
        externalId = parcel.readString();
        catalogId = parcel.readString();
        orderItemId = parcel.readString();
        sku = parcel.readString();
        upc = parcel.readString();
        brandId = parcel.readString();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        price = parcel.readInt();
        maxItemSelections = parcel.readInt();
        minItemSelections = parcel.readInt();
        defaultModifier = parcel.readByte() != 0;
        lockedModifier = parcel.readByte() != 0;
        inheritParentOptions = parcel.readByte() != 0;
        // Overwrites the field initializer, so a list written as null comes back null rather than
        // as the empty default.
        optionGroups = parcel.createTypedArrayList(SubGroup.CREATOR);
        // Channels were written as enum names and each is mapped back with valueOf, which throws
        // IllegalArgumentException for a name the enum does not declare. Example: [MOBILE] is
        // written as ["MOBILE"] and read back as [MOBILE].
        List<String> channelNames = parcel.createStringArrayList();
        if (channelNames != null) {
            orderingChannels = new ArrayList<>();
            for (String channelName : channelNames) {
                orderingChannels.add(OrderingChannel.valueOf(channelName));
            }
        } else {
            // Keeps the null-versus-empty distinction that the writer recorded by writing a null
            // string list.
            orderingChannels = null;
        }
        extendedAttributes = readStringMap(parcel);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public void setMaxItemSelections(int maxItemSelections) {
        this.maxItemSelections = maxItemSelections;
    }

    public int getMinItemSelections() {
        return minItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {
        this.minItemSelections = minItemSelections;
    }

    public boolean isDefaultModifier() {
        return defaultModifier;
    }

    public void setDefaultModifier(boolean defaultModifier) {
        this.defaultModifier = defaultModifier;
    }

    public boolean isLockedModifier() {
        return lockedModifier;
    }

    public void setLockedModifier(boolean lockedModifier) {
        this.lockedModifier = lockedModifier;
    }

    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    public void setInheritParentOptions(boolean inheritParentOptions) {
        this.inheritParentOptions = inheritParentOptions;
    }

    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<SubGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    public List<OrderingChannel> getOrderingChannels() {
        return orderingChannels;
    }

    public void setOrderingChannels(List<OrderingChannel> orderingChannels) {
        this.orderingChannels = orderingChannels;
    }

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(externalId);
        dest.writeString(catalogId);
        dest.writeString(orderItemId);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeString(brandId);
        dest.writeTypedList(displayInfo);
        dest.writeInt(price);
        dest.writeInt(maxItemSelections);
        dest.writeInt(minItemSelections);
        dest.writeByte((byte) (defaultModifier ? 1 : 0));
        dest.writeByte((byte) (lockedModifier ? 1 : 0));
        dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
        dest.writeTypedList(optionGroups);
        // Stays null when orderingChannels is null so the reader can restore null; otherwise it
        // holds each channel's name() in list order.
        List<String> channelNames = null;
        if (orderingChannels != null) {
            channelNames = new ArrayList<>();
            for (OrderingChannel orderingChannel : orderingChannels) {
                channelNames.add(orderingChannel.name());
            }
        }
        dest.writeStringList(channelNames);
        // Written last, so readStringMap must remain the final read in the constructor.
        writeStringMap(dest, extendedAttributes);
    }

    /**
     * Writes a string map as its size (-1 for null) and then its key/value pairs.
     */
    static void writeStringMap(Parcel dest, Map<String, String> map) {
        // Minus one marks null, while an empty map writes 0, so the reader can tell the two apart.
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        // Keys and values are written alternately; a null key or value goes through writeString
        // and reads back as null.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reads a string map written by {@link #writeStringMap(Parcel, Map)}.
     */
    static Map<String, String> readStringMap(Parcel parcel) {
        // Example: a map {"a"="b"} was written as 1, "a", "b", which this method reads back into a
        // one-entry map; a size of -1 gives null and 0 gives an empty map.
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        // Always a HashMap, so the type and iteration order of the map that was written are not
        // kept.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the writer.
            map.put(parcel.readString(), parcel.readString());
        }
        return map;
    }
}
