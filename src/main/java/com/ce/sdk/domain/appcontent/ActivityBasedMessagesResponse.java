/*
 * Wraps the messages granted for an activity, set by Jackson through setMessages. Its Parcel form
 * is a presence flag, followed by the list only when the list is non-null, so the reader can tell
 * a missing list from an empty one.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages granted for an activity: {"messages": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedMessagesResponse implements Parcelable {

    public static final Parcelable.Creator<ActivityBasedMessagesResponse> CREATOR = new Parcelable.Creator<ActivityBasedMessagesResponse>() {
        @Override
        public ActivityBasedMessagesResponse createFromParcel(Parcel in) {
            return new ActivityBasedMessagesResponse(in);
        }

        @Override
        public ActivityBasedMessagesResponse[] newArray(int size) {
            return new ActivityBasedMessagesResponse[size];
        }
    };

    private List<DistributedMessageResponse> messages;

    /**
     * Creates an empty reply.
     */
    public ActivityBasedMessagesResponse() {
    }

    /**
     * Reads the list written by writeToParcel; a null list stays null.
     */
    protected ActivityBasedMessagesResponse(Parcel in) {
        // A flag of 1 means a list follows. Any other value leaves messages null and reads nothing
        // more, which matches the 0 written for a null list.
        if (in.readInt() == 1) {
            this.messages = new ArrayList<>();
            // readList appends into the new ArrayList and uses the message class's loader to
            // rebuild each element. For example, a two-message list written as 1 followed by the
            // list reads back as two elements.
            in.readList(this.messages, DistributedMessageResponse.class.getClassLoader());
        }
    }

    /**
     * Returns the granted messages; null when the server sent none.
     */
    public List<DistributedMessageResponse> getMessages() {
        return messages;
    }

    /**
     * Sets the messages.
     */
    public void setMessages(List<DistributedMessageResponse> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the flag first keeps null distinct from empty. A null list gives only 0, while
        // an empty list gives 1 and then a zero-length list.
        dest.writeInt(this.messages == null ? 0 : 1);
        if (this.messages != null) {
            // writeList writes each element with writeValue, which tags its type.
            dest.writeList(this.messages);
        }
    }
}
