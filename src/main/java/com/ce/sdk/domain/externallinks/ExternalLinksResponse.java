/*
 * Wraps the list of external links. Jackson fills it through the setter, and the parcel form
 * stores it as one typed list of ExternalLink, written and read with ExternalLink's own creator.
 */
package com.ce.sdk.domain.externallinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the external links call: {"externalLinks": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalLinksResponse implements Parcelable {

    public static final Parcelable.Creator<ExternalLinksResponse> CREATOR = new Parcelable.Creator<ExternalLinksResponse>() {
        @Override
        public ExternalLinksResponse createFromParcel(Parcel in) {
            // Builds through the empty constructor and sets the field directly, since the class
            // has no parcel constructor. A list written as null reads back as null.
            ExternalLinksResponse response = new ExternalLinksResponse();
            response.externalLinks = in.createTypedArrayList(ExternalLink.CREATOR);
            return response;
        }

        @Override
        public ExternalLinksResponse[] newArray(int size) {
            return new ExternalLinksResponse[size];
        }
    };

    private List<ExternalLink> externalLinks;

    /**
     * Returns the links; null when the server sent none.
     */
    public List<ExternalLink> getExternalLinks() {
        return externalLinks;
    }

    /**
     * Sets the links.
     */
    public void setExternalLinks(List<ExternalLink> externalLinks) {
        this.externalLinks = externalLinks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each link is written by its own writeToParcel, in list order, which is the order
        // createTypedArrayList reads them back.
        dest.writeTypedList(this.externalLinks);
    }
}
