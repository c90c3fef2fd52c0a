/*
 * Models one answer option of a survey question: its id, text, image URL, default flag, position
 * and a list of display-info entries. Jackson fills it from JSON and ignores unknown fields. For
 * Android parceling, the Parcel constructor reads the fields in the same order writeToParcel
 * writes them, and CREATOR at the end of the class routes unparceling to that constructor. The
 * setters and getters share the fields directly, with no copying.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice implements Parcelable {


    private String choiceId;
    private String text;
    private String imageUrl;
    private boolean isDefault;
    private int positionIndex;
    /**
     * Stays null when built with the no-argument constructor until it is set. The Parcel
     * constructor always replaces it with a list.
     */
    private List<ChoiceDisplayInfo> choiceDisplayInfos = null;

    public Choice() {
    }

    /**
     * Construct from parcel
     *
     * @param source the parcel to read from
     */
    public Choice(Parcel source) {
        // The order must match writeToParcel exactly: choiceId, text, imageUrl, one byte for
        // isDefault, the position int, and then the list. Reordering either side would shift every
        // later field.
        choiceId = source.readString();
        text = source.readString();
        imageUrl = source.readString();
        isDefault = source.readByte() != 0; // isDefault == true if byte != 0
        positionIndex = source.readInt();
        // readList adds into the list it is given, so an empty list is created first.
        // ChoiceDisplayInfo's class loader is passed so its elements can be rebuilt.
        choiceDisplayInfos = new ArrayList<ChoiceDisplayInfo>();
        source.readList(choiceDisplayInfos, ChoiceDisplayInfo.class.getClassLoader());
    }

    /**
     * @return The choiceId
     */
    public String getChoiceId() {
        return choiceId;
    }

    /**
     * @param choiceId The choiceId
     */
    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return The imageUrl
     */
    public Object getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl The imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return The isDefault
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    /**
     * @param isDefault The isDefault
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * @return The positionIndex
     */
    public int getPositionIndex() {
        return positionIndex;
    }

    /**
     * @param position The positionIndex
     */
    public void setPositionIndex(int position) {
        this.positionIndex = position;
    }

    /**
     * @return The ChoiceDisplayInfo list
     */
    public List<ChoiceDisplayInfo> getChoiceDisplayInfos() {
        return choiceDisplayInfos;
    }

    /**
     * @param choiceDisplayInfos The choiceDisplayInfos
     */
    public void setChoiceDisplayInfos(List<ChoiceDisplayInfo> choiceDisplayInfos) {
        this.choiceDisplayInfos = choiceDisplayInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(choiceId);
        dest.writeString(text);
        dest.writeString(imageUrl);
        // The flag is stored as a single byte, 1 or 0. The Parcel constructor treats any nonzero
        // byte as true.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeInt(positionIndex);
        // writeList records each element with its type, which is what lets readList in the Parcel
        // constructor restore the ChoiceDisplayInfo entries.
        dest.writeList(choiceDisplayInfos);
    }

    /**
     * Each instance is rebuilt through the Parcel constructor, and arrays are sized for Android's
     * parcel machinery.
     */
    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
