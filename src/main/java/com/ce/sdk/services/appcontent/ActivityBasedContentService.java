package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.ActivityBasedContentIntentService;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * ActivityBasedContentService
 * <p/>
 * Bound service that fetches the messages and offers granted for a user activity (a share, a
 * beacon check-in). The work is queued on {@link ActivityBasedContentIntentService}, a
 * JobIntentService, with the content action.
 */
public class ActivityBasedContentService extends Service {

    /**
     * Job id of ActivityBasedContentIntentService; JobIntentService needs the same id for every
     * job of a class.
     */
    private static final int JOB_ID = 1009;

    private LocalBinder<ActivityBasedContentService> binder;
    private ActivityBasedContentListener activityBasedContentListener;

    /**
     * Receives the content replies for the whole life of the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // Replies that come in while no listener is set are dropped.
            if (activityBasedContentListener == null) {
                return;
            }
            // A parcelable response takes precedence over the error extras.
            ActivityBasedContentResponse response = data != null ? (ActivityBasedContentResponse) data
                    .getParcelable(ActivityBasedContentIntentService.ACTIVITY_BASED_CONTENT_RESPONSE_KEY) : null;
            if (response != null) {
                activityBasedContentListener.onActivityBasedContentServiceSuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(1004,
                        data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                // This is reached when the extras are missing, or when there is neither a response
                // nor an error with a code.
                activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(1003,
                        "Empty Response", "Activity based content response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered for the life of the service and unregistered in onDestroy; replies broadcast
        // after that are lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(ActivityBasedContentIntentService.BROADCAST_ACTION_ACTIVITY_BASED_CONTENT));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener for content results; it replaces any listener set before.
     *
     * @param activityBasedContentListener the listener
     */
    public void setActivityBasedContentListener(ActivityBasedContentListener activityBasedContentListener) {
        this.activityBasedContentListener = activityBasedContentListener;
    }

    /**
     * Fetches the content granted for the request's events.
     *
     * @param request the events, location and local time
     * @throws IncentivioException 1002 when no listener is set
     */
    public void getActivityBasedContents(ActivityBasedContentRequest request) throws IncentivioException {
        // Checked before enqueueing, so no job runs whose reply would have no listener.
        if (activityBasedContentListener == null) {
            throw new IncentivioException(1002, "ActivityBasedContentListener is null", "ActivityBasedContentListener is not set.");
        }
        // The action tells ActivityBasedContentIntentService which work to do; enqueueWork
        // supplies the target class.
        Intent intent = new Intent(ActivityBasedContentIntentService.ACTION_GET_ACTIVITY_BASED_CONTENT);
        intent.putExtra(ActivityBasedContentIntentService.EXTRA_ACTIVITY_BASED_CONTENT_REQUEST, request);
        // JOB_ID must stay the same for every enqueue of this class, since JobIntentService
        // requires one id per class.
        JobIntentService.enqueueWork(this, ActivityBasedContentIntentService.class, JOB_ID, intent);
    }
}
