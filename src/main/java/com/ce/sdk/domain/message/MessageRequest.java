/*
 * Pairs a user id with a Paging value to ask for one inbox page, and passes both across a Parcel.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * Asks for one page of the user's inbox messages.
 */
public class MessageRequest implements Parcelable {

    public static final Parcelable.Creator<MessageRequest> CREATOR = new Parcelable.Creator<MessageRequest>() {
        public MessageRequest createFromParcel(Parcel source) {
            return new MessageRequest(source);
        }

        public MessageRequest[] newArray(int size) {
            return new MessageRequest[size];
        }
    };

    private String userId;
    private Paging page;

    /**
     * Creates the request for the given user and page.
     */
    public MessageRequest(String userId, Paging page) {
        this.userId = userId;
        this.page = page;
    }

    /**
     * The user id comes back as a string. The page comes back through readValue, which reads the
     * type tag that writeValue stored and uses Paging's class loader to rebuild the value; a null
     * page comes back null.
     */
    private MessageRequest(Parcel in) {
        userId = in.readString();
        page = (Paging) in.readValue(Paging.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public Paging getPage() {
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeValue(page);
    }
}
