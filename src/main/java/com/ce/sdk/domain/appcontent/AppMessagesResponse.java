package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the app messages call. No caller reads its fields, so unknown JSON keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMessagesResponse implements Parcelable {

    public static final Parcelable.Creator<AppMessagesResponse> CREATOR = new Parcelable.Creator<AppMessagesResponse>() {
        @Override
        public AppMessagesResponse createFromParcel(Parcel in) {
            // Nothing is written, so nothing is read. Every unparcelled copy is a fresh empty
            // reply.
            return new AppMessagesResponse();
        }

        @Override
        public AppMessagesResponse[] newArray(int size) {
            return new AppMessagesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the class has no fields. A new field needs a write here and a
     * matching read in the creator.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
