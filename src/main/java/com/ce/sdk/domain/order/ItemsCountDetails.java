package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The number of items in an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsCountDetails implements Parcelable {

    public static final Parcelable.Creator<ItemsCountDetails> CREATOR = new Parcelable.Creator<ItemsCountDetails>() {
        @Override
        public ItemsCountDetails createFromParcel(Parcel in) {
            return new ItemsCountDetails(in);
        }

        @Override
        public ItemsCountDetails[] newArray(int size) {
            return new ItemsCountDetails[size];
        }
    };

    /**
     * A primitive int, so a count missing from the JSON reads as 0 rather than null.
     */
    private int totalItemsCount;

    /**
     * Creates an empty item count.
     */
    public ItemsCountDetails() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ItemsCountDetails(Parcel in) {
        // This is the only value in the parcel, read exactly as writeToParcel writes it.
        this.totalItemsCount = in.readInt();
    }

    /**
     * Returns the total number of items.
     */
    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * Sets the total number of items.
     */
    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalItemsCount);
    }
}
