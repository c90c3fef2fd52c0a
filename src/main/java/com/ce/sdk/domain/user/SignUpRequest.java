/*
 * Collects the details of a new account for the sign-up call: names, email, language, acquisition
 * source, gender, date of birth, password, referral code, extended attributes, address and phone
 * number. The constructor sets the first ten of these, while the address and phone number stay
 * null until their setters are called. Jackson writes the private fields directly, because field
 * visibility is set to any and there are no getters. As a Parcelable it writes all twelve values
 * in a fixed order, which the protected constructor reads back.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * Body of the sign-up call: the new account's details, its address and its extended attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SignUpRequest implements Parcelable {

    public static final Parcelable.Creator<SignUpRequest> CREATOR = new Parcelable.Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel in) {
            return new SignUpRequest(in);
        }

        @Override
        public SignUpRequest[] newArray(int size) {
            return new SignUpRequest[size];
        }
    };

    private String firstName;
    private String lastName;
    private String email;
    private String baseLanguagePreference;
    private String howAcquired;
    private String gender;
    private String dateOfBirth;
    private String password;
    private String referralCode;
    /**
     * This map is parceled with writeSerializable, so it must stay a HashMap of strings; a null
     * map comes back as null.
     */
    private HashMap<String, String> extendedAttributes;
    private Address address;
    private String phoneNumber;

    /**
     * Creates a sign-up request.
     */
    public SignUpRequest(String firstName, String lastName, String email, String baseLanguagePreference,
                         String howAcquired, String gender, String dateOfBirth, String password,
                         String referralCode, HashMap<String, String> extendedAttributes) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.baseLanguagePreference = baseLanguagePreference;
        this.howAcquired = howAcquired;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.password = password;
        this.referralCode = referralCode;
        this.extendedAttributes = extendedAttributes;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    @SuppressWarnings("unchecked")
    protected SignUpRequest(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.baseLanguagePreference = in.readString();
        this.howAcquired = in.readString();
        this.gender = in.readString();
        this.dateOfBirth = in.readString();
        this.password = in.readString();
        this.referralCode = in.readString();
        // readSerializable returns an Object, hence the unchecked cast, which only holds because
        // writeToParcel writes this same HashMap.
        this.extendedAttributes = (HashMap<String, String>) in.readSerializable();
        // Address's class loader lets the class of the nested Parcelable be found; a null address
        // written by writeParcelable reads back as null.
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.phoneNumber = in.readString();
    }

    /**
     * Sets the address.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Sets the phone number.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.baseLanguagePreference);
        dest.writeString(this.howAcquired);
        dest.writeString(this.gender);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.password);
        dest.writeString(this.referralCode);
        // The strings are written first, then the map, the address and the phone number; any new
        // field must be added at the same place in the parcel constructor.
        dest.writeSerializable(this.extendedAttributes);
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.phoneNumber);
    }
}
