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

import com.ce.sdk.core.services.message.DistributedMessageIntentService;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * DistributedMessageService
 * <p/>
 * Bound service that fetches one distributed message and changes the status of one (READ or
 * DELETED) through DistributedMessageIntentService, and hands each reply to its listener.
 *
 * @see DistributedMessageIntentService
 */
public class DistributedMessageService extends Service {

    private static final String TAG = DistributedMessageService.class.getSimpleName();

    private LocalBinder<DistributedMessageService> binder;
    private DistributedMessageListener distributedMessageListener;
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener;

    /**
     * Registered for the whole life of the service. A reply for a listener that was cleared
     * meanwhile is dropped.
     */
    private BroadcastReceiver distributedMessageBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String action = intent.getAction();
            Log.d(TAG, "Distributed message broadcast received: " + action);
            if (DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE.equals(action)) {
                // The listener is checked again at delivery because it may have been cleared while
                // the request ran. The reply is then dropped and no error is raised.
                if (distributedMessageListener == null) {
                    return;
                }
                // The key alone decides success, so a reply whose key holds null still reaches
                // onDistributedMessageSuccess with null.
                if (data != null && data.containsKey(DistributedMessageIntentService.DISTRIBUTED_MESSAGE_RESPONSE_KEY)) {
                    distributedMessageListener.onDistributedMessageSuccess((DistributedMessageResponse) data.getParcelable(DistributedMessageIntentService.DISTRIBUTED_MESSAGE_RESPONSE_KEY));
                } else {
                    distributedMessageListener.onDistributedMessageError(getError(data, "Distributed message response is empty."));
                }
            } else if (DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE.equals(action)) {
                if (distributedMessageUpdateStatusListener == null) {
                    return;
                }
                // Unlike the fetch branch, a status reply whose key is present but holds null is
                // reported as an error.
                MessageStatusUpdateResponse response = data != null ? (MessageStatusUpdateResponse) data.getParcelable(DistributedMessageIntentService.DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusSuccess(response);
                } else {
                    distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(getError(data, "Distributed message status response is empty."));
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
        // The binder is created here, before any bind can happen, because onBind returns this
        // field as it is.
        binder = new LocalBinder<>(this);
        // One receiver serves both actions. A new reply action needs an entry in this filter and a
        // branch in onReceive.
        IntentFilter filter = new IntentFilter(DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE);
        filter.addAction(DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(distributedMessageBroadcastReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no reply reaches a destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedMessageBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for fetched messages; null stops their replies.
     */
    public void setDistributedMessageListener(DistributedMessageListener distributedMessageListener) {
        this.distributedMessageListener = distributedMessageListener;
    }

    /**
     * Sets the listener for status changes; null stops their replies.
     */
    public void setDistributedMessageUpdateStatusListener(DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener) {
        this.distributedMessageUpdateStatusListener = distributedMessageUpdateStatusListener;
    }

    /**
     * Fetches one distributed message.
     *
     * @param distributedMessageRequest the message and the language
     * @throws IncentivioException 1002 when no message listener is set
     */
    public void getDistributedMessage(DistributedMessageRequest distributedMessageRequest) throws IncentivioException {
        // Checked before the work starts, so a fetch is never sent with nobody to hear it.
        if (distributedMessageListener == null) {
            throw new IncentivioException(1002, "DistributedMessageListener is null", "DistributedMessageListener is not set.");
        }
        Intent intent = new Intent(this, DistributedMessageIntentService.class);
        intent.setAction(DistributedMessageIntentService.ACTION_GET_DISTRIBUTED_MESSAGE);
        intent.putExtra(DistributedMessageIntentService.EXTRA_DISTRIBUTED_MESSAGE_REQUEST, distributedMessageRequest);
        // Returns at once; the reply arrives later through the broadcast receiver.
        startService(intent);
    }

    /**
     * Changes the status of one distributed message.
     *
     * @param distributedMessageStatusUpdateRequest the message and its new status
     * @throws IncentivioException 1002 when no status listener is set
     */
    public void updateDistributedMessageStatus(DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest) throws IncentivioException {
        // Same rule as for a fetch: no status change is sent without a listener.
        if (distributedMessageUpdateStatusListener == null) {
            throw new IncentivioException(1002, "DistributedMessageUpdateStatusListener is null", "DistributedMessageUpdateStatusListener is not set.");
        }
        Intent intent = new Intent(this, DistributedMessageIntentService.class);
        intent.setAction(DistributedMessageIntentService.ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS);
        intent.putExtra(DistributedMessageIntentService.EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST, distributedMessageStatusUpdateRequest);
        startService(intent);
    }
}
