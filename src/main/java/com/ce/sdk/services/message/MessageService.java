package com.ce.sdk.services.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.message.MessagesIntentService;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * MessageService
 * <p/>
 * Bound service for the user's inbox: unread and read message pages, one message's details, and
 * marking a message read or deleted. It starts MessagesIntentService and hands each reply to the
 * listener set for that call; a read mark gets no reply.
 *
 * @see MessagesIntentService
 */
public class MessageService extends Service {

    private static final String TAG = MessageService.class.getSimpleName();

    private LocalBinder<MessageService> binder;
    private MessagesListener messagesListener;
    private MessageDetailListener messageDetailListener;
    private MessageStatusUpdateListener messageStatusUpdateListener;

    /**
     * Registered for the whole life of the service. A reply for a listener that was cleared
     * meanwhile is dropped.
     */
    private BroadcastReceiver messagesBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String action = intent.getAction();
            Log.d(TAG, "Message broadcast received: " + action);
            // All four replies carry their result under the same "response" key. The instanceof
            // checks below send a missing, null or mistyped value to the error callback.
            Object response = data != null ? data.get("response") : null;
            if (Constants.BROADCAST_ACTION_NEW_MESSAGES.equals(action)) {
                // Unread and read pages share one listener, so clearing it drops replies of both
                // kinds.
                if (messagesListener == null) {
                    return;
                }
                if (response instanceof MessageResponse) {
                    messagesListener.onGetNewMessagesSuccess((MessageResponse) response);
                } else {
                    messagesListener.onGetNewMessagesError(getError(data, "New messages response is empty."));
                }
            } else if (Constants.BROADCAST_ACTION_READ_MESSAGES.equals(action)) {
                if (messagesListener == null) {
                    return;
                }
                if (response instanceof MessageResponse) {
                    messagesListener.onGetReadMessagesSuccess((MessageResponse) response);
                } else {
                    messagesListener.onGetReadMessagesError(getError(data, "Read messages response is empty."));
                }
            } else if (Constants.BROADCAST_ACTION_MESSAGE_DETAIL.equals(action)) {
                if (messageDetailListener == null) {
                    return;
                }
                if (response instanceof MessageDetailResponse) {
                    messageDetailListener.onMessageDetailSuccess((MessageDetailResponse) response);
                } else {
                    messageDetailListener.onMessageDetailError(getError(data, "Message detail response is empty."));
                }
            } else if (Constants.BROADCAST_ACTION_MESSAGES_STATUS.equals(action)) {
                // Only deletes come back here. Read marks are sent without a listener check and
                // draw no reply.
                if (messageStatusUpdateListener == null) {
                    return;
                }
                if (response instanceof MessageStatusUpdateResponse) {
                    messageStatusUpdateListener.onMessageStatusUpdateSuccess((MessageStatusUpdateResponse) response);
                } else {
                    messageStatusUpdateListener.onMessageStatusUpdateError(getError(data, "Message status response is empty."));
                }
            }
        }
    };

    /**
     * Builds the error of a reply without a result: 1004 with the server's code and message when
     * the reply carries them, 1003 otherwise.
     */
    private static IncentivioException getError(Bundle data, String emptyDescription) {
        // All three must hold. A missing "is_error" reads as false, and an error flag without
        // "incentivio_code" still falls back to 1003.
        if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
            return new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyDescription);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Every action that onReceive branches on must also be in this filter, or its replies
        // never arrive.
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_NEW_MESSAGES);
        filter.addAction(Constants.BROADCAST_ACTION_READ_MESSAGES);
        filter.addAction(Constants.BROADCAST_ACTION_MESSAGE_DETAIL);
        filter.addAction(Constants.BROADCAST_ACTION_MESSAGES_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(messagesBroadcastReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is built in onCreate, which runs before any bind.
        return binder;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no reply reaches a destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messagesBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for the message pages; null stops their replies.
     */
    public void setMessagesListener(MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }

    /**
     * Sets the listener for message details; null stops their replies.
     */
    public void setMessageDetailListener(MessageDetailListener messageDetailListener) {
        this.messageDetailListener = messageDetailListener;
    }

    /**
     * Sets the listener for deletes; null stops their replies.
     */
    public void setMessageStatusUpdateListener(MessageStatusUpdateListener messageStatusUpdateListener) {
        this.messageStatusUpdateListener = messageStatusUpdateListener;
    }

    /**
     * Asks for one page of unread messages.
     *
     * @param messageRequest the user and the page
     * @throws IncentivioException 1000 without a request with a page, 1002 without a listener
     */
    public void getNewMessages(MessageRequest messageRequest) throws IncentivioException {
        startMessagePage(Constants.ACTION_NEW_MSG, messageRequest);
    }

    /**
     * Asks for one page of read messages.
     *
     * @param messageRequest the user and the page
     * @throws IncentivioException 1000 without a request with a page, 1002 without a listener
     */
    public void getReadMessages(MessageRequest messageRequest) throws IncentivioException {
        startMessagePage(Constants.ACTION_READ_MSG, messageRequest);
    }

    private void startMessagePage(String action, MessageRequest messageRequest) throws IncentivioException {
        // MessagesIntentService reads the page without a check, so a request without one would
        // get no reply.
        if (messageRequest == null || messageRequest.getPage() == null) {
            throw new IncentivioException(1000, "MessageRequest is null", "MessageRequest with a page should be provided.");
        }
        // The request is checked before the listener, so a call missing both fails with 1000.
        if (messagesListener == null) {
            throw new IncentivioException(1002, "MessagesListener is null", "MessagesListener is not set.");
        }
        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.setAction(action);
        intent.putExtra(Constants.EXTRA_MESSAGES, messageRequest);
        // Returns at once; the reply arrives later through the broadcast receiver.
        startService(intent);
    }

    /**
     * Asks for the details of one message.
     *
     * @param messageId the message to fetch
     * @throws IncentivioException 1002 when no detail listener is set
     */
    public void getMessageDetail(String messageId) throws IncentivioException {
        // Only the listener is checked. The message id is passed on as given, null included.
        if (messageDetailListener == null) {
            throw new IncentivioException(1002, "MessageDetailListener is null", "MessageDetailListener is not set.");
        }
        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.setAction(Constants.ACTION_MESSAGE_DETAIL);
        intent.putExtra(Constants.EXTRA_MESSAGE_ID, messageId);
        startService(intent);
    }

    /**
     * Marks one message as read. MessagesIntentService finishes a read mark silently, so no
     * listener hears of it.
     *
     * @param messageId  the message
     * @param merchantId the merchant that sent it
     * @param userId     the user
     */
    public void markMessageAsRead(String messageId, String merchantId, String userId) {
        // There is no listener check here, so a read mark can be sent at any time and never
        // throws.
        startStatusUpdate(Constants.ACTION_MARK_AS_READ, new MessageStatusRequest(messageId, Constants.DIST_MESSAGE_STATUS_READ), merchantId, userId);
    }

    /**
     * Deletes one message.
     *
     * @param messageId  the message
     * @param merchantId the merchant that sent it
     * @param userId     the user
     * @throws IncentivioException 1002 when no status listener is set
     */
    public void deleteMessage(String messageId, String merchantId, String userId) throws IncentivioException {
        // Checked before sending, so a delete never runs with nobody to hear its result.
        if (messageStatusUpdateListener == null) {
            throw new IncentivioException(1002, "MessageStatusUpdateListener is null", "MessageStatusUpdateListener is not set.");
        }
        startStatusUpdate(Constants.ACTION_DELETE, new MessageStatusRequest(messageId, Constants.DIST_MESSAGE_STATUS_DELETED), merchantId, userId);
    }

    private void startStatusUpdate(String action, MessageStatusRequest messageStatusRequest, String merchantId, String userId) {
        // Both status changes go through here; they differ only in the action and in the status
        // inside the request.
        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.setAction(action);
        // MessagesIntentService takes the status request under the message id key and fills the
        // merchant slot of its URL from the merchant id key.
        intent.putExtra(Constants.EXTRA_MESSAGE_ID, messageStatusRequest);
        intent.putExtra(Constants.EXTRA_MERCHANT_ID, merchantId);
        intent.putExtra(Constants.EXTRA_USER_ID, userId);
        startService(intent);
    }
}
