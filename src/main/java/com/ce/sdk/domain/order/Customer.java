package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The customer of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer implements Parcelable {

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    /**
     * All fields are strings and any may be null, both from JSON and after reading a parcel.
     */
    private String customerId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    /**
     * Creates an empty customer.
     */
    public Customer() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Customer(Parcel in) {
        // The five strings are read in exactly the order they are written below. Adding a field
        // means adding it at the same position in both places. A mismatch shifts every later value
        // into the wrong field without any error.
        this.customerId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }

    /**
     * Returns the customer id.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Sets the customer id.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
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
     * Returns the email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the email address.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the phone number.
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Sets the phone number.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the parcel constructor.
        dest.writeString(this.customerId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }
}
