package com.ce.sdk.services.point;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.point.PointExternalIDIntentService;
import com.ce.sdk.core.services.point.PointIntentService;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * PointService
 * <p/>
 * Bound service for the user's loyalty points: balance, history, summary, and saving the loyalty
 * ID. It starts PointIntentService or PointExternalIDIntentService and hands each reply to the
 * listener set for that call.
 *
 * @see PointIntentService
 * @see PointExternalIDIntentService
 */
public class PointService extends Service {

    private static final String TAG = PointService.class.getSimpleName();

    private LocalBinder<PointService> binder;
    private PointBalanceListener pointBalanceListener;
    private PointHistoryListener pointHistoryListener;
    private PointExternalIDServiceListener pointExternalIDServiceListener;
    private PointSummaryListener pointSummaryListener;

    /**
     * Registered for the whole life of the service, so every reply reaches the listener that is
     * set when it arrives. A reply for a listener that was cleared meanwhile is dropped.
     */
    private BroadcastReceiver pointBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String action = intent.getAction();
            Log.d(TAG, "Point broadcast received: " + action);
            if (PointIntentService.BROADCAST_ACTION_POINT_BALANCE.equals(action)) {
                // The listener can be cleared while a call is in flight, so the reply is dropped
                // silently.
                if (pointBalanceListener == null) {
                    return;
                }
                // The check is containsKey, not a null check. A key that holds null still counts
                // as success, and the listener then gets null. The listener docs allow for that
                // case.
                if (data != null && data.containsKey(PointIntentService.KEY_POINT_BALANCE)) {
                    pointBalanceListener.onPointBalanceServiceSuccess((PointBalanceResponse) data.getParcelable(PointIntentService.KEY_POINT_BALANCE));
                } else {
                    pointBalanceListener.onPointBalanceServiceError(getError(data, "Point balance response is empty."));
                }
            } else if (PointIntentService.BROADCAST_ACTION_POINT_HISTORY.equals(action)) {
                if (pointHistoryListener == null) {
                    return;
                }
                if (data != null && data.containsKey(PointIntentService.KEY_POINT_HISTORY)) {
                    pointHistoryListener.onPointHistoryServiceSuccess((PointHistoryResponse) data.getParcelable(PointIntentService.KEY_POINT_HISTORY));
                } else {
                    pointHistoryListener.onPointHistoryServiceError(getError(data, "Point history response is empty."));
                }
            } else if (PointIntentService.BROADCAST_ACTION_POINT_SUMMARY.equals(action)) {
                if (pointSummaryListener == null) {
                    return;
                }
                if (data != null && data.containsKey(PointIntentService.KEY_POINT_SUMMARY)) {
                    pointSummaryListener.pointSummarySuccess((PointSummaryResponse) data.getParcelable(PointIntentService.KEY_POINT_SUMMARY));
                } else {
                    pointSummaryListener.pointSummaryError(getError(data, "Point summary response is empty."));
                }
            } else if (PointExternalIDIntentService.BROADCAST_ACTION_POINT_EXTERNAL_ID.equals(action)) {
                if (pointExternalIDServiceListener == null) {
                    return;
                }
                // Unlike the other three replies, success here requires a non-null response. A key
                // that is present but holds null goes to the error path instead of calling success
                // with null.
                PointExternalIDResponse response = data != null ? (PointExternalIDResponse) data.getParcelable(PointExternalIDIntentService.KEY_POINT_EXTERNAL_ID_RESPONSE) : null;
                if (response != null) {
                    pointExternalIDServiceListener.onPointExternalIDServiceSuccess(response);
                } else {
                    pointExternalIDServiceListener.onPointExternalIDServiceError(getError(data, "Point external ID response is empty."));
                }
            }
        }
    };

    /**
     * Builds the error of a reply without a result: 1004 with the server's code and message when
     * the reply carries them, 1003 otherwise.
     */
    private static IncentivioException getError(Bundle data, String emptyDescription) {
        // Both the is_error flag and an incentivio_code are needed for 1004. A bare is_error, or a
        // reply with no extras, becomes 1003. getBoolean returns false when the key is absent.
        if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
            return new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyDescription);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // One receiver serves all four calls. Each action has to be in this filter, or its replies
        // never arrive and the caller's listener is never called.
        IntentFilter filter = new IntentFilter(PointIntentService.BROADCAST_ACTION_POINT_BALANCE);
        filter.addAction(PointIntentService.BROADCAST_ACTION_POINT_HISTORY);
        filter.addAction(PointIntentService.BROADCAST_ACTION_POINT_SUMMARY);
        filter.addAction(PointExternalIDIntentService.BROADCAST_ACTION_POINT_EXTERNAL_ID);
        // Registering in onCreate means the receiver is in place before any client binds and
        // calls. Replies to calls made right after binding are therefore caught.
        LocalBroadcastManager.getInstance(this).registerReceiver(pointBroadcastReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The same receiver instance is unregistered before super.onDestroy(). After this, replies
        // still in flight are lost.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for balance replies; null stops them.
     */
    public void setPointBalanceListener(PointBalanceListener pointBalanceListener) {
        this.pointBalanceListener = pointBalanceListener;
    }

    /**
     * Sets the listener for history replies; null stops them.
     */
    public void setPointHistoryListener(PointHistoryListener pointHistoryListener) {
        this.pointHistoryListener = pointHistoryListener;
    }

    /**
     * Sets the listener for loyalty ID replies; null stops them.
     */
    public void setPointExternalIDServiceListener(PointExternalIDServiceListener pointExternalIDServiceListener) {
        this.pointExternalIDServiceListener = pointExternalIDServiceListener;
    }

    /**
     * Sets the listener for summary replies; null stops them.
     */
    public void setPointSummaryListener(PointSummaryListener pointSummaryListener) {
        this.pointSummaryListener = pointSummaryListener;
    }

    /**
     * Asks for the user's loyalty account (points, member since, loyalty ID).
     *
     * @throws IncentivioException 1002 when no balance listener is set
     */
    public void getPointBalance() throws IncentivioException {
        // The listener is checked before the work starts. Otherwise the reply would be dropped by
        // the receiver and the caller would never hear back.
        if (pointBalanceListener == null) {
            throw new IncentivioException(1002, "PointBalanceListener is null", "PointBalanceListener is not set.");
        }
        // Balance and summary go to the same PointIntentService. Only the boolean extra tells it
        // which call to make, so exactly one of those extras should be set per intent.
        Intent intent = new Intent(this, PointIntentService.class);
        intent.putExtra(PointIntentService.EXTRA_POINT_BALANCE, true);
        startService(intent);
    }

    /**
     * Asks for one page of the account history.
     *
     * @param pointHistoryRequest the page to fetch
     * @throws IncentivioException 1002 when no history listener is set
     */
    public void getPointHistory(PointHistoryRequest pointHistoryRequest) throws IncentivioException {
        if (pointHistoryListener == null) {
            throw new IncentivioException(1002, "PointHistoryListener is null", "PointHistoryListener is not set.");
        }
        Intent intent = new Intent(this, PointIntentService.class);
        intent.putExtra(PointIntentService.EXTRA_POINT_HISTORY, pointHistoryRequest);
        startService(intent);
    }

    /**
     * Saves the loyalty ID the user entered as the account's external ID.
     *
     * @param pointExternalIDRequest the loyalty ID to save
     * @throws IncentivioException 1002 when no loyalty ID listener is set
     */
    public void setExternalID(PointExternalIDRequest pointExternalIDRequest) throws IncentivioException {
        if (pointExternalIDServiceListener == null) {
            throw new IncentivioException(1002, "PointExternalIDServiceListener is null", "PointExternalIDServiceListener is not set.");
        }
        Intent intent = new Intent(this, PointExternalIDIntentService.class);
        intent.putExtra(PointExternalIDIntentService.EXTRA_POINT_EXTERNAL_ID, pointExternalIDRequest);
        startService(intent);
    }

    /**
     * Asks for the summary of the user's points.
     *
     * @throws IncentivioException 1002 when no summary listener is set
     */
    public void getPointSummary() throws IncentivioException {
        if (pointSummaryListener == null) {
            throw new IncentivioException(1002, "PointSummaryListener is null", "PointSummaryListener is not set.");
        }
        Intent intent = new Intent(this, PointIntentService.class);
        intent.putExtra(PointIntentService.EXTRA_POINT_SUMMARY, true);
        startService(intent);
    }
}
