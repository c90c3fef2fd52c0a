/*
 * Holds one page of inbox messages with its paging data. Jackson fills it through the setters.
 * Over a Parcel, the paging goes first as a tagged value, then the messages as a typed list.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the user's inbox messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse implements Parcelable {

    public static final Parcelable.Creator<MessageResponse> CREATOR = new Parcelable.Creator<MessageResponse>() {
        public MessageResponse createFromParcel(Parcel source) {
            return new MessageResponse(source);
        }

        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
        }
    };

    private Paging paging;
    private List<MessageDetailResponse> messages;

    public MessageResponse() {
    }

    /**
     * Must follow writeToParcel's order, paging then messages. A null paging or a null message
     * list comes back null, not as an empty object or an empty list.
     */
    private MessageResponse(Parcel in) {
        paging = (Paging) in.readValue(Paging.class.getClassLoader());
        messages = in.createTypedArrayList(MessageDetailResponse.CREATOR);
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public List<MessageDetailResponse> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageDetailResponse> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(paging);
        // Each MessageDetailResponse is written by its own writeToParcel, in list order.
        dest.writeTypedList(messages);
    }
}
