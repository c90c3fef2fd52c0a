package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Page request and reply: the page size (count), the current page (from 0) and, in replies,
 * the total number of pages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paging implements Parcelable {

    public static final Parcelable.Creator<Paging> CREATOR = new Parcelable.Creator<Paging>() {
        @Override
        public Paging createFromParcel(Parcel in) {
            return new Paging(in);
        }

        @Override
        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };

    /**
     * Ints default to 0, so an empty Paging has a count of 0, page 0 and 0 total pages.
     */
    private int count;
    private int currentPage;
    private int totalPages;

    /**
     * Creates an empty paging.
     */
    public Paging() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Paging(Parcel in) {
        // Three ints in the same order as writeToParcel. A new field has to go at the same
        // position in both methods.
        this.count = in.readInt();
        this.currentPage = in.readInt();
        this.totalPages = in.readInt();
    }

    /**
     * Returns the number of entries per page.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the number of entries per page.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the current page, counted from 0.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Sets the current page, counted from 0.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns the total number of pages.
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Sets the total number of pages.
     */
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing in the parcel marks which int is which. Reordering these writes, or the reads
        // above, swaps the values without any error.
        dest.writeInt(this.count);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPages);
    }
}
