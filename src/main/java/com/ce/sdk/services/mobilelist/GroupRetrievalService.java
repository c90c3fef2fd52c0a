package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.mobilelist.GroupIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

/**
 * GroupRetrievalService
 * <p/>
 * Bound service that gets one menu group with its items and sub-groups, either from the backend
 * ({@link GroupIntentService}) or from the catalogs of a store in the local catalog cache. Every
 * reply goes to the one {@link GroupRetrievalListener}, always after the request call returned.
 */
public class GroupRetrievalService extends Service {

    private static final String TAG = GroupRetrievalService.class.getSimpleName();

    private static final String BROADCAST_ACTION_GROUP = "com.incentivio.sdk.services.mobilelist.broadcast_group";

    private LocalBinder<GroupRetrievalService> binder = null;

    private GroupRetrievalListener groupRetrievalListener = null;

    private BroadcastReceiver groupBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Group response broadcast received.");
            // Checked at delivery because the listener may have been cleared while the request
            // ran. The reply is then dropped.
            if (groupRetrievalListener == null) {
                return;
            }
            if (bundle == null) {
                groupRetrievalListener.onError(new IncentivioException(1003, "Empty Response", "Group response is empty."));
            } else if (bundle.containsKey("response")) {
                // A "response" key holding null reaches onSuccess as null.
                groupRetrievalListener.onSuccess((GroupResponse) bundle.getParcelable("response"));
            } else if (bundle.getBoolean("is_error", false)) {
                if (bundle.containsKey("incentivio_code")) {
                    groupRetrievalListener.onError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    // This is a local failure without a server code. Both strings are null when
                    // the reply lacks those keys.
                    groupRetrievalListener.onError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                }
            } else {
                groupRetrievalListener.onError(new IncentivioException(1003, "Empty Response", "Group response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(groupBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_GROUP));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(groupBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener that receives the group.
     *
     * @param groupRetrievalListener the listener
     */
    public void setGroupRetrievalListener(GroupRetrievalListener groupRetrievalListener) {
        this.groupRetrievalListener = groupRetrievalListener;
    }

    /**
     * Gets a group with its child elements from the backend.
     *
     * @param groupId the group id
     * @throws IncentivioException when the listener is not set
     */
    public void getGroupDetails(String groupId) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(getApplicationContext(), GroupIntentService.class);
        intent.putExtra(GroupIntentService.INTENT_EXTRAS_KEY_GROUP_ID, groupId);
        startService(intent);
    }

    /**
     * Gets a group from the cached catalogs of a store.
     *
     * @param storeId the store id
     * @param groupId the group id
     * @throws IncentivioException when the listener is not set
     */
    public void getCachedGroupDetails(String storeId, String groupId) throws IncentivioException {
        checkListener();
        postCachedGroup(storeId, groupId);
    }

    /**
     * Gets a group from the cached catalogs of a store, with the option groups of the group and of
     * its items (the cache holds the catalogs with all their child elements).
     *
     * @param storeId the store id
     * @param groupId the group id
     * @throws IncentivioException when the listener is not set
     */
    public void getCachedGroupDetailsWithOptions(String storeId, String groupId) throws IncentivioException {
        checkListener();
        // Same lookup as getCachedGroupDetails, because the cached groups already carry their
        // option groups.
        postCachedGroup(storeId, groupId);
    }

    private void checkListener() throws IncentivioException {
        if (groupRetrievalListener == null) {
            throw new IncentivioException(1002, "GroupRetrievalListener is null", "GroupRetrievalListener is not set.");
        }
    }

    /**
     * Looks the group up in the cache and answers on the main thread once the caller returned;
     * a group that is not cached is answered with error 1003.
     */
    private void postCachedGroup(String storeId, String groupId) {
        // The cache is read on the calling thread; only the reply is deferred.
        GroupResponse groupResponse = null;
        IncentivioException error = null;
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
            // Catalogs are searched in the order the database returns them, and the first match
            // wins.
            for (CatalogResponse catalogResponse : databaseHelper.getStoreCatalogs(storeId)) {
                groupResponse = findGroup(catalogResponse.getGroups(), groupId);
                if (groupResponse != null) {
                    break;
                }
            }
            if (groupResponse == null) {
                error = new IncentivioException(1003, "Group not cached", "Group " + groupId + " is not in the cached catalogs of store " + storeId + ".");
            }
        } catch (Exception e) {
            // Any failure in the lookup, not only a database error, becomes error 1003 named after
            // the exception class.
            Log.e(TAG, "Could not read the cached catalogs of store " + storeId, e);
            error = new IncentivioException(1003, e.getClass().getSimpleName(), e.getMessage());
        } finally {
            DatabaseHelper.releaseDatabaseHelper();
        }
        // These are final copies, since the anonymous Runnable can only read final locals.
        final GroupResponse result = groupResponse;
        final IncentivioException resultError = error;
        // Posting even when already on the main thread keeps the reply after the call returns, as
        // with replies that come by broadcast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the listener may be cleared before the posted reply runs.
                if (groupRetrievalListener == null) {
                    return;
                }
                if (resultError != null) {
                    groupRetrievalListener.onError(resultError);
                } else {
                    groupRetrievalListener.onSuccess(result);
                }
            }
        });
    }

    /**
     * Finds a group by id among the groups and, depth first, their sub-groups.
     */
    private static GroupResponse findGroup(List<GroupResponse> groups, String groupId) {
        // A group without sub-groups may hold null here, and that counts as no match.
        if (groups == null) {
            return null;
        }
        for (GroupResponse group : groups) {
            // Groups without an id are skipped. A null groupId matches nothing and ends as error
            // 1003.
            if (group.getGroupId() != null && group.getGroupId().equals(groupId)) {
                return group;
            }
            // Depth first: a match inside an earlier group's sub-groups wins over a later sibling
            // with the same id.
            GroupResponse subGroup = findGroup(group.getSubGroups(), groupId);
            if (subGroup != null) {
                return subGroup;
            }
        }
        return null;
    }
}
