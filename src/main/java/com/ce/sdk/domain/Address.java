package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A delivery address: street lines, city, state, country, postal code, apartment or suite, and
 * its coordinates. Saved addresses also carry an id and an alias.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds an Address through the Parcel constructor.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Any of the strings may be null. Jackson fills these fields from server JSON and ignores
     * unknown properties.
     */
    private String addressId;
    private String addressAlias;
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String aptSuite;
    private double lat;
    private double lon;

    /**
     * Creates an empty address.
     */
    public Address() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Address(Parcel in) {
        // The read order must match writeToParcel field for field. A new field has to be added at
        // the same place in both methods, or every later field is read shifted.
        this.addressId = in.readString();
        this.addressAlias = in.readString();
        this.street1 = in.readString();
        this.street2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.postalCode = in.readString();
        this.aptSuite = in.readString();
        // Coordinates never set arrive as 0.0. That cannot be told apart from a real point at 0,0.
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    /**
     * Returns the id of a saved address.
     */
    public String getAddressId() {
        return addressId;
    }

    /**
     * Sets the id of a saved address.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * Returns the name the user gave this address.
     */
    public String getAddressAlias() {
        return addressAlias;
    }

    /**
     * Sets the name the user gave this address.
     */
    public void setAddressAlias(String addressAlias) {
        this.addressAlias = addressAlias;
    }

    /**
     * Returns the first street line.
     */
    public String getStreet1() {
        return street1;
    }

    /**
     * Sets the first street line.
     */
    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    /**
     * Returns the second street line.
     */
    public String getStreet2() {
        return street2;
    }

    /**
     * Sets the second street line.
     */
    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    /**
     * Returns the city.
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the city.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns the state.
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the country.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the postal code.
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the postal code.
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Returns the apartment or suite.
     */
    public String getAptSuite() {
        return aptSuite;
    }

    /**
     * Sets the apartment or suite.
     */
    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    /**
     * Returns the latitude.
     */
    public double getLat() {
        return lat;
    }

    /**
     * Sets the latitude.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Returns the longitude.
     */
    public double getLon() {
        return lon;
    }

    /**
     * Sets the longitude.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString gives the null back.
        dest.writeString(this.addressId);
        dest.writeString(this.addressAlias);
        dest.writeString(this.street1);
        dest.writeString(this.street2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
        dest.writeString(this.aptSuite);
        // The two doubles come after all nine strings. The Parcel constructor reads them in the
        // same order.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }
}
