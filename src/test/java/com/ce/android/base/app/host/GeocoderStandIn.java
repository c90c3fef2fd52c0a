/*
 * Replaces Geocoder's lookups under Robolectric with a fixed list of US street addresses that the
 * static block builds once. A name lookup keeps each address whose one-line text contains the
 * trimmed name, ignoring case. A coordinate lookup returns only the single nearest address. The
 * listener variants call the list variants and hand the result over on the caller's thread before
 * they return. isPresent always reports true, so app code that checks for a geocoder goes on to
 * use it.
 */
package com.ce.android.base.app.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoding backend, which is Google's server (Robolectric's Geocoder
 * finds nothing). It knows a few street addresses near the backend stand-in's seed stores, finds
 * them by any part of their text, and by coordinates the nearest one. Shared by the tests and the
 * run command (robolectric.properties).
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /**
     * Shared by every instance and filled only by the static block, so its order is the order in
     * which name lookups return their matches.
     */
    private static final List<Address> known = new ArrayList<>();

    static {
        know("1", "Federal St", "Boston", "MA", "02110", 42.3556, -71.0566);
        know("100", "Huntington Ave", "Boston", "MA", "02116", 42.3467, -71.0784);
        know("1", "Brattle St", "Cambridge", "MA", "02138", 42.374, -71.1205);
        know("1500", "Hancock St", "Quincy", "MA", "02169", 42.251, -71.0027);
    }

    /**
     * Makes a street address known, as "NUMBER STREET, CITY, STATE POSTAL".
     */
    private static void know(String number, String street, String city, String state, String postalCode, double lat, double lon) {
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

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : known) {
            // A null name finds nothing, and at most maxResults matches are kept, in list order;
            // for example "boston" matches the first two addresses and "  Brattle " matches only
            // the Cambridge one.
            if (found.size() < maxResults && name != null
                    && address.getAddressLine(0).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called synchronously, so the callback has run by the time this method
        // returns.
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        for (Address address : known) {
            // Strict less-than keeps the earlier entry when two are equally near; maxResults
            // beyond one changes nothing, because only the nearest is returned.
            if (nearest == null || distance(address, lat, lon) < distance(nearest, lat, lon)) {
                nearest = address;
            }
        }
        // A maxResults of zero or less gives an empty list even though a nearest address exists.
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
        // Plain distance in degrees with no map projection, which is enough to rank these points;
        // from (42.35, -71.06) Federal St is about 0.0066 away and Huntington Ave about 0.0187.
        return Math.hypot(address.getLatitude() - lat, address.getLongitude() - lon);
    }
}
