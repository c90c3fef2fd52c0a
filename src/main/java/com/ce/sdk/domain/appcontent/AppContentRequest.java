package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * App content, messages or offers request: the page to fetch and the language of the content.
 */
public class AppContentRequest implements Parcelable {

    public static final Parcelable.Creator<AppContentRequest> CREATOR = new Parcelable.Creator<AppContentRequest>() {
        @Override
        public AppContentRequest createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the Paging is read before the language
            // code, matching writeToParcel. A null page reads back as null.
            return new AppContentRequest((Paging) in.readParcelable(Paging.class.getClassLoader()), in.readString());
        }

        @Override
        public AppContentRequest[] newArray(int size) {
            return new AppContentRequest[size];
        }
    };

    /**
     * Final, with no setters, so the creator rebuilds the request through the public constructor.
     */
    private final Paging page;
    private final String languageCode;

    /**
     * Creates a request for the given page and language code.
     */
    public AppContentRequest(Paging page, String languageCode) {
        this.page = page;
        this.languageCode = languageCode;
    }

    /**
     * Returns the page to fetch.
     */
    public Paging getPage() {
        return page;
    }

    /**
     * Returns the language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.page, flags);
        dest.writeString(this.languageCode);
    }
}
