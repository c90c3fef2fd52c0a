/*
 * Carries one page of a store search: the list of stores and the paging data. Jackson builds it
 * from JSON and skips keys that have no matching property. As a Parcelable it writes the typed
 * store list and then the paging object, and the private constructor must read them back in that
 * same order.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a store search: the stores and the paging of the result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresResponse implements Parcelable {

    public static final Parcelable.Creator<StoresResponse> CREATOR = new Parcelable.Creator<StoresResponse>() {
        public StoresResponse createFromParcel(Parcel source) {
            return new StoresResponse(source);
        }

        public StoresResponse[] newArray(int size) {
            return new StoresResponse[size];
        }
    };

    private List<Store> stores;

    private Paging paging;

    public StoresResponse() {
    }

    private StoresResponse(Parcel parcel) {
        // Store.CREATOR rebuilds each element; a null list written by writeTypedList comes back as
        // null, not as an empty list.
        stores = parcel.createTypedArrayList(Store.CREATOR);
        // Paging's own class loader is passed so the class of the nested Parcelable can be found.
        paging = parcel.readParcelable(Paging.class.getClassLoader());
    }

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stores);
        dest.writeParcelable(paging, flags);
    }

    @Override
    public String toString() {
        return "StoresResponse [stores=" + stores + ", paging=" + paging + "]";
    }
}
