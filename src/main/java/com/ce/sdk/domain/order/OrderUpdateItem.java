package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One PATCH operation: op, path and value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderUpdateItem implements Parcelable {

    public static final Parcelable.Creator<OrderUpdateItem> CREATOR = new Parcelable.Creator<OrderUpdateItem>() {
        @Override
        public OrderUpdateItem createFromParcel(Parcel in) {
            return new OrderUpdateItem(in);
        }

        @Override
        public OrderUpdateItem[] newArray(int size) {
            return new OrderUpdateItem[size];
        }
    };

    /**
     * All three parts are plain strings; nothing here checks the op name or path syntax, and value
     * stays a String even for numeric targets.
     */
    private String op;
    private String path;
    private String value;

    /**
     * Creates an empty operation.
     */
    public OrderUpdateItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderUpdateItem(Parcel in) {
        // All three are strings, so swapping two reads or writes would not fail but would silently
        // swap the fields.
        this.op = in.readString();
        this.path = in.readString();
        this.value = in.readString();
    }

    /**
     * Returns the operation.
     */
    public String getOp() {
        return op;
    }

    /**
     * Sets the operation.
     */
    public void setOp(String op) {
        this.op = op;
    }

    /**
     * Returns the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.op);
        dest.writeString(this.path);
        dest.writeString(this.value);
    }
}
