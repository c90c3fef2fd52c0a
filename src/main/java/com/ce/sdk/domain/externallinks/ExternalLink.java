package com.ce.sdk.domain.externallinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One external delivery partner: the name to show on its button and the URL it opens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalLink implements Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. A field added on one side must be
     * added on the other at the same position, or every later field shifts.
     */
    public static final Parcelable.Creator<ExternalLink> CREATOR = new Parcelable.Creator<ExternalLink>() {
        @Override
        public ExternalLink createFromParcel(Parcel in) {
            // Either string may come back null, since writeString carries null through.
            ExternalLink link = new ExternalLink();
            link.name = in.readString();
            link.url = in.readString();
            return link;
        }

        @Override
        public ExternalLink[] newArray(int size) {
            return new ExternalLink[size];
        }
    };

    private String name;
    private String url;

    /**
     * Returns the partner's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the partner's name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the URL the link opens.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the URL the link opens.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
    }
}
