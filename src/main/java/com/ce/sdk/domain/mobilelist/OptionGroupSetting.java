/*
 * Holds an inherit flag and a maximum and minimum selection count that an option group refers to.
 * Jackson builds it from JSON and ignores unknown fields. SubGroup parcels it with
 * writeParcelable, which calls writeToParcel here, and readParcelable rebuilds it through CREATOR.
 * The flag goes first as a byte, then the maximum, then the minimum, and the constructor reads
 * them in that order.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Selection limits an option group sets for itself, unless it inherits the group settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroupSetting implements Parcelable {

    /**
     * readParcelable finds this field by name once SubGroup's parcel has named this class.
     */
    public static final Parcelable.Creator<OptionGroupSetting> CREATOR = new Parcelable.Creator<OptionGroupSetting>() {
        public OptionGroupSetting createFromParcel(Parcel source) {
            return new OptionGroupSetting(source);
        }

        public OptionGroupSetting[] newArray(int size) {
            return new OptionGroupSetting[size];
        }
    };

    private boolean inheritGroupSettings;

    private int maxItemSelections;

    private int minItemSelections;

    public OptionGroupSetting() {
    }

    /**
     * Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
     */
    private OptionGroupSetting(Parcel parcel) {
        inheritGroupSettings = parcel.readByte() != 0;
        maxItemSelections = parcel.readInt();
        minItemSelections = parcel.readInt();
    }

    public boolean isInheritGroupSettings() {
        return inheritGroupSettings;
    }

    public void setInheritGroupSettings(boolean inheritGroupSettings) {
        this.inheritGroupSettings = inheritGroupSettings;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (inheritGroupSettings ? 1 : 0));
        dest.writeInt(maxItemSelections);
        dest.writeInt(minItemSelections);
    }
}
