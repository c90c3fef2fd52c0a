/*
 * Models an option group: the option items to choose from, selection bounds, a display rank, a
 * mandatory flag, a string map and an optional OptionGroupSetting, plus nested option groups of
 * the same type. Because equals and hashCode look only at groupId, lists and hash sets treat two
 * instances with one id as duplicates whatever else they hold. Parceling writes the fields in a
 * fixed order, reuses Item's map layout and nests OptionGroupSetting with writeParcelable; the
 * private constructor reads them back in that order.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * An option group of an item or group: the option items to pick from, the selection limits and
 * nested option groups. Two option groups are equal when their group ids are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubGroup implements Parcelable {

    public static final Parcelable.Creator<SubGroup> CREATOR = new Parcelable.Creator<SubGroup>() {
        public SubGroup createFromParcel(Parcel source) {
            return new SubGroup(source);
        }

        public SubGroup[] newArray(int size) {
            return new SubGroup[size];
        }
    };

    private String groupId;

    private List<DisplayInfo> displayInfo;

    private List<Item> items;

    /**
     * Nested groups are parceled recursively through this class's CREATOR.
     */
    private List<SubGroup> optionGroups;

    private int maxItemSelections;

    private int minItemSelections;

    private int displayRank;

    private boolean selectionMandatory;

    private Map<String, String> extendedAttributes;

    private OptionGroupSetting optionGroupSetting;

    public SubGroup() {
    }

    /**
     * Reads in the order writeToParcel writes; typed lists come back null if they were written as
     * null.
     */
    private SubGroup(Parcel parcel) {
        groupId = parcel.readString();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        items = parcel.createTypedArrayList(Item.CREATOR);
        optionGroups = parcel.createTypedArrayList(SubGroup.CREATOR);
        maxItemSelections = parcel.readInt();
        minItemSelections = parcel.readInt();
        displayRank = parcel.readInt();
        selectionMandatory = parcel.readByte() != 0;
        // Shares Item's length-prefixed layout: -1 for a null map, otherwise the size followed by
        // key/value pairs.
        extendedAttributes = Item.readStringMap(parcel);
        // The class loader lets readParcelable find OptionGroupSetting's CREATOR from the class
        // name written before the object; a null setting was written as a null name and reads back
        // as null.
        optionGroupSetting = parcel.readParcelable(OptionGroupSetting.class.getClassLoader());
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<SubGroup> optionGroups) {
        this.optionGroups = optionGroups;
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

    public int getDisplayRank() {
        return displayRank;
    }

    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    public boolean isSelectionMandatory() {
        return selectionMandatory;
    }

    public void setSelectionMandatory(boolean selectionMandatory) {
        this.selectionMandatory = selectionMandatory;
    }

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public OptionGroupSetting getOptionGroupSetting() {
        return optionGroupSetting;
    }

    public void setOptionGroupSetting(OptionGroupSetting optionGroupSetting) {
        this.optionGroupSetting = optionGroupSetting;
    }

    /**
     * Two option groups are equal when they have the same group id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubGroup)) {
            return false;
        }
        SubGroup other = (SubGroup) o;
        // A null id equals only another null id, never a set one. Example: two groups with id "g1"
        // compare equal even when their items and limits differ.
        return groupId != null ? groupId.equals(other.groupId) : other.groupId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal groups share a hash, and a null id hashes to 0.
        return groupId != null ? groupId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeTypedList(displayInfo);
        dest.writeTypedList(items);
        dest.writeTypedList(optionGroups);
        dest.writeInt(maxItemSelections);
        dest.writeInt(minItemSelections);
        dest.writeInt(displayRank);
        dest.writeByte((byte) (selectionMandatory ? 1 : 0));
        Item.writeStringMap(dest, extendedAttributes);
        // Written last and read last; flags are passed on to OptionGroupSetting's writeToParcel.
        dest.writeParcelable(optionGroupSetting, flags);
    }
}
