package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * Body of the update-account call. The fields are written to JSON under their own names, so the
 * language goes out as "baseLanguagePreference".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UpdateUserDetailsRequest implements Parcelable {

    public static final Parcelable.Creator<UpdateUserDetailsRequest> CREATOR = new Parcelable.Creator<UpdateUserDetailsRequest>() {
        @Override
        public UpdateUserDetailsRequest createFromParcel(Parcel in) {
            return new UpdateUserDetailsRequest(in);
        }

        @Override
        public UpdateUserDetailsRequest[] newArray(int size) {
            return new UpdateUserDetailsRequest[size];
        }
    };

    /**
     * There are no getters. Field visibility ANY makes Jackson write these private fields under
     * their own names, so renaming a field changes the JSON key.
     */
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String gender;
    private String email;
    private String dateOfBirth;
    private String baseLanguagePreference;
    private String howAcquired;
    private HashMap<String, String> extendedAttributes;

    /**
     * Creates an empty request.
     */
    public UpdateUserDetailsRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    @SuppressWarnings("unchecked")
    protected UpdateUserDetailsRequest(Parcel in) {
        // Unlike SignUpRequest, the phone number comes third here. Each class has its own parcel
        // layout, and only writeToParcel in the same class defines the order.
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
        this.gender = in.readString();
        this.email = in.readString();
        this.dateOfBirth = in.readString();
        this.baseLanguagePreference = in.readString();
        this.howAcquired = in.readString();
        // The cast is unchecked, so only String keys and values keep the map safe to use. A map
        // never set reads back as null.
        this.extendedAttributes = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * Sets the first name.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Sets the last name.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Sets the phone number.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets the gender.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Sets the email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets the date of birth.
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Sets the base language preference (the method name is spelled as its callers spell it).
     */
    public void setBaseLanguagePrefrerence(String baseLanguagePreference) {
        this.baseLanguagePreference = baseLanguagePreference;
    }

    /**
     * Sets how the user was acquired.
     */
    public void setHowAcquired(String howAcquired) {
        this.howAcquired = howAcquired;
    }

    /**
     * Sets the extended attributes.
     */
    public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        // The map is kept by reference, not copied, so later changes by the caller show up here.
        this.extendedAttributes = extendedAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.gender);
        dest.writeString(this.email);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.baseLanguagePreference);
        dest.writeString(this.howAcquired);
        // Written last, so it must also be read last.
        dest.writeSerializable(this.extendedAttributes);
    }
}
