package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The signed-in user's account details, with extended attributes such as "EMPLOYEE".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsResponse implements Parcelable {

    public static final Parcelable.Creator<UserDetailsResponse> CREATOR = new Parcelable.Creator<UserDetailsResponse>() {
        @Override
        public UserDetailsResponse createFromParcel(Parcel in) {
            return new UserDetailsResponse(in);
        }

        @Override
        public UserDetailsResponse[] newArray(int size) {
            return new UserDetailsResponse[size];
        }
    };

    /**
     * Jackson fills these through the setters. Unknown keys in the reply are dropped.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String gender;
    private String dateOfBirth;
    /**
     * Declared as Map, so a parcel round trip may change its concrete type. Null when the server
     * sent none.
     */
    private Map<String, String> extendedAttributes;

    /**
     * Creates empty details.
     */
    public UserDetailsResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    @SuppressWarnings("unchecked")
    protected UserDetailsResponse(Parcel in) {
        // The reads must match writeToParcel's order, with the map last.
        this.userId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.gender = in.readString();
        this.dateOfBirth = in.readString();
        // readHashMap always returns a HashMap, whatever Map type was written. A null map was
        // written as null and reads back as null. The values are strings, so String's class loader
        // is enough.
        this.extendedAttributes = (Map<String, String>) in.readHashMap(String.class.getClassLoader());
    }

    /**
     * Returns the user id.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the first name.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the first name.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Returns the last name.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the last name.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the email.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets the phone number.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the gender.
     */
    public String getGender() {
        return gender;
    }

    /**
     * Sets the gender.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the date of birth.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Sets the date of birth.
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Returns the extended attributes; null when the server sent none.
     */
    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * Sets the extended attributes.
     */
    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.gender);
        dest.writeString(this.dateOfBirth);
        // writeMap writes each key and value with writeValue, which handles strings. The receiving
        // side rebuilds the map as a HashMap.
        dest.writeMap(this.extendedAttributes);
    }
}
