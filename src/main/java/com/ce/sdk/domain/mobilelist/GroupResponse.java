/*
 * Models one menu group as a tree node: besides its items and option groups it holds child
 * GroupResponse objects, so groups can nest to any depth. Jackson builds it through the setters
 * and drops unknown JSON fields. Parceling recurses through writeTypedList and
 * createTypedArrayList for items, sub-groups and option groups. The private constructor must read
 * exactly the order in which writeToParcel writes.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A menu group (category): its items, its sub-groups and the option groups its items may inherit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse implements Parcelable {

    public static final Parcelable.Creator<GroupResponse> CREATOR = new Parcelable.Creator<GroupResponse>() {
        public GroupResponse createFromParcel(Parcel source) {
            return new GroupResponse(source);
        }

        public GroupResponse[] newArray(int size) {
            return new GroupResponse[size];
        }
    };

    private String groupId;

    private List<DisplayInfo> displayInfo;

    private List<Item> items;

    /**
     * Same type as the enclosing class, which makes the structure recursive; parceling walks it
     * depth-first through CREATOR.
     */
    private List<GroupResponse> subGroups;

    private List<SubGroup> optionGroups;

    private int maxItemSelections;

    private boolean inheritParentOptions;

    public GroupResponse() {
    }

    /**
     * Reads in the order writeToParcel writes; each typed list comes back null if it was written
     * as null.
     */
    private GroupResponse(Parcel parcel) {
        groupId = parcel.readString();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        items = parcel.createTypedArrayList(Item.CREATOR);
        subGroups = parcel.createTypedArrayList(GroupResponse.CREATOR);
        optionGroups = parcel.createTypedArrayList(SubGroup.CREATOR);
        maxItemSelections = parcel.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        inheritParentOptions = parcel.readByte() != 0;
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

    public List<GroupResponse> getSubGroups() {
        return subGroups;
    }

    public void setSubGroups(List<GroupResponse> subGroups) {
        this.subGroups = subGroups;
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

    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    public void setInheritParentOptions(boolean inheritParentOptions) {
        this.inheritParentOptions = inheritParentOptions;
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
        dest.writeTypedList(subGroups);
        dest.writeTypedList(optionGroups);
        dest.writeInt(maxItemSelections);
        dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
    }

    @Override
    public String toString() {
        // Prints only the id, so logging a group never walks its nested items or sub-groups.
        return "GroupResponse [groupId=" + groupId + "]";
    }
}
