/*
 * Carries the parameters of a store search: location, radius, paging, and the catering and
 * menu-browsing flags. The shorter public constructor leaves paging null. getPaging then fills it
 * in on first use with 20 items per page, starting at page 0. writeToParcel and toString both go
 * through getPaging, so a request that has been parceled or printed always has paging. The private
 * readFromParcel restores a parcel through the no-argument constructor and the setters, in the
 * order writeToParcel writes the fields.
 */
package com.ce.sdk.domain.stores;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresRequest implements Parcelable {

    /**
     * Unparceling is handed to readFromParcel instead of a parcel constructor.
     */
    public static final Parcelable.Creator<StoresRequest> CREATOR = new Parcelable.Creator<StoresRequest>() {
        public StoresRequest createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public StoresRequest[] newArray(int size) {
            return new StoresRequest[size];
        }
    };

    private Paging paging;

    private Location location;

    private int radius;

    /**
     * Both flags stay false on the no-argument path until readFromParcel sets them.
     */
    private boolean isCatering = false;

    private boolean isMenuBrowsing = false;

    protected StoresRequest() {
    }

    public StoresRequest(Paging paging, Location location, int radius, final boolean isCatering, final boolean isMenuBrowsing) {
        this.paging = paging;
        this.location = location;
        this.radius = radius;
        this.isCatering = isCatering;
        this.isMenuBrowsing = isMenuBrowsing;
    }

    public StoresRequest(Location location, final int radius, final boolean isCatering, final boolean isMenuBrowsing) {
        // Passes a null Paging, so the default paging is built later by getPaging.
        this(null, location, radius, isCatering, isMenuBrowsing);
    }

    /**
     * Reads in exactly the order writeToParcel writes: paging, location, radius, then the two
     * flags as ints. Only 1 counts as true; any other int gives false.
     */
    private static StoresRequest readFromParcel(Parcel parcel) {
        StoresRequest storesRequest = new StoresRequest();

        storesRequest.setPaging((Paging) parcel.readParcelable(Paging.class.getClassLoader()));
        storesRequest.setLocation((Location) parcel.readParcelable(Location.class.getClassLoader()));
        storesRequest.setRadius(parcel.readInt());
        storesRequest.setIsCatering((parcel.readInt() == 1));
        storesRequest.setIsMenuBrowsing((parcel.readInt() == 1));

        return storesRequest;
    }

    public Paging getPaging() {
        // The getter creates and stores the default Paging itself, so it never returns null. After
        // setPaging(null), the next call builds fresh defaults.
        if (this.paging == null) {
            this.paging = new Paging();

            // Default values
            this.paging.setCount(20);
            this.paging.setCurrentPage(0);
        }

        return this.paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean isCatering() {
        return this.isCatering;
    }

    public void setIsCatering(final boolean isCatering) {
        this.isCatering = isCatering;
    }

    public boolean isMenuBrowsing() {
        return this.isMenuBrowsing;
    }

    public void setIsMenuBrowsing(final boolean isMenuBrowsing) {
        this.isMenuBrowsing = isMenuBrowsing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through getPaging rather than the field, so a missing paging is replaced by the
        // defaults before it is written.
        dest.writeParcelable(this.getPaging(), flags);
        dest.writeParcelable(this.location, flags);
        dest.writeInt(radius);
        // Flags are written as 1 or 0 to match the readInt() == 1 checks in readFromParcel.
        dest.writeInt(isCatering ? 1 : 0);
        dest.writeInt(isMenuBrowsing ? 1 : 0);
    }

    @Override
    public String toString() {
        // Calling getPaging here means that printing a request without paging also stores the
        // default Paging. The two flags are not included in the text.
        return "StoresRequest [" + "Paging=" + getPaging() + ", Location=" + location + ", radius=" + radius + "]";
    }
}
