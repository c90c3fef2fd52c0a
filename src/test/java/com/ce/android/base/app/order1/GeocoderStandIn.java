package com.ce.android.base.app.order1;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding backend for the ordering tests (Robolectric's finds nothing): it knows
 * the addresses a test gives it, finds them by any part of their text, and by coordinates the
 * nearest one.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final List<Address> known = new ArrayList<>();

    /**
     * Makes a street address known, as "NUMBER STREET, CITY, STATE POSTAL".
     */
    static void know(String number, String street, String city, String state, String postalCode, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, number + " " + street + ", " + city + ", " + state + " " + postalCode);
        address.setFeatureName(number);
        address.setThoroughfare(street);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryName("US");
        address.setPostalCode(postalCode);
        address.setLatitude(lat);
        address.setLongitude(lon);
        known.add(address);
    }

    static void forget() {
        known.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : known) {
            if (found.size() < maxResults && name != null
                    && address.getAddressLine(0).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        for (Address address : known) {
            if (nearest == null || distance(address, lat, lon) < distance(nearest, lat, lon)) {
                nearest = address;
            }
        }
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected void getFromLocation(double lat, double lon, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(lat, lon, maxResults));
    }

    private static double distance(Address address, double lat, double lon) {
        return Math.hypot(address.getLatitude() - lat, address.getLongitude() - lon);
    }
}
