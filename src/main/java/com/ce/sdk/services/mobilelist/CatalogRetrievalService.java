package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.mobilelist.CacheCatalogIntentService;
import com.ce.sdk.core.services.mobilelist.CatalogsIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * CatalogRetrievalService
 * <p/>
 * Bound service that gets the menu catalogs of one store or of all stores, either straight from
 * the backend ({@link CatalogsIntentService}) or through the local catalog cache
 * ({@link CacheCatalogIntentService}). Every reply goes to the one {@link CatalogRetrievalListener}.
 * Replies are not matched by request identifier.
 */
public class CatalogRetrievalService extends Service {

    private static final String TAG = CatalogRetrievalService.class.getSimpleName();

    private static final String BROADCAST_ACTION_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_catalog";

    private static final String BROADCAST_ACTION_CACHE_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog";

    private LocalBinder<CatalogRetrievalService> binder = null;

    private CatalogRetrievalListener catalogRetrievalListener = null;

    /**
     * Serves both catalog actions; both replies carry the catalogs under "response".
     */
    private BroadcastReceiver catalogBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Catalog response broadcast received: " + intent.getAction());
            if (catalogRetrievalListener == null) {
                return;
            }
            if (bundle == null) {
                catalogRetrievalListener.onError(new IncentivioException(1003, "Empty Response", "Catalog response is empty."));
            } else if (bundle.containsKey("response")) {
                // A reply that holds the catalogs is a success, even when caching them failed.
                Parcelable[] parcelables = bundle.getParcelableArray("response");
                CatalogResponse[] catalogResponses = null;
                if (parcelables != null) {
                    catalogResponses = new CatalogResponse[parcelables.length];
                    for (int i = 0; i < parcelables.length; i++) {
                        catalogResponses[i] = (CatalogResponse) parcelables[i];
                    }
                }
                catalogRetrievalListener.onSuccess(catalogResponses);
            } else if (bundle.getBoolean("is_error", false)) {
                if (bundle.containsKey("incentivio_code")) {
                    catalogRetrievalListener.onError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    catalogRetrievalListener.onError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                }
            } else {
                catalogRetrievalListener.onError(new IncentivioException(1003, "Empty Response", "Catalog response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(catalogBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_CATALOG));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(catalogBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_CACHE_CATALOG));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(catalogBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener that receives the catalogs.
     *
     * @param catalogRetrievalListener the listener
     */
    public void setCatalogRetrievalListener(CatalogRetrievalListener catalogRetrievalListener) {
        this.catalogRetrievalListener = catalogRetrievalListener;
    }

    /**
     * Gets the catalogs of all stores.
     *
     * @throws IncentivioException when the listener is not set
     */
    public void getCatalog() throws IncentivioException {
        getCatalog(null);
    }

    /**
     * Gets the catalogs of one store.
     *
     * @param storeId the store id; null asks for the catalogs of all stores
     * @throws IncentivioException when the listener is not set
     */
    public void getCatalog(String storeId) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(getApplicationContext(), CatalogsIntentService.class);
        intent.putExtra(CatalogsIntentService.STORE_ID_DATA_KEY, storeId);
        startService(intent);
    }

    /**
     * Gets the catalogs of one store through the local cache: the checksum of the cached catalogs
     * ("" when the store is not cached yet) goes with the request, and the cache is rewritten when
     * the backend's checksum differs.
     *
     * @param storeId the store id
     * @throws IncentivioException when the listener is not set
     */
    public void getCacheCatalogs(String storeId) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(getApplicationContext(), CacheCatalogIntentService.class);
        intent.putExtra(CacheCatalogIntentService.STORE_ID_DATA_KEY, storeId);
        intent.putExtra(CacheCatalogIntentService.CHECKSUM_KEY, getCachedChecksum(storeId));
        startService(intent);
    }

    private void checkListener() throws IncentivioException {
        if (catalogRetrievalListener == null) {
            throw new IncentivioException(1002, "CatalogRetrievalListener is null", "CatalogRetrievalListener is not set.");
        }
    }

    /**
     * Returns the checksum of the cached catalogs of a store, never null.
     */
    private String getCachedChecksum(String storeId) {
        String checksum = "";
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
            CacheStoreCatalogs cacheStoreCatalogs = databaseHelper.getDao().queryBuilder()
                    .where().eq("storeId", new SelectArg(storeId)).queryForFirst();
            if (cacheStoreCatalogs != null && cacheStoreCatalogs.getChecksum() != null) {
                checksum = cacheStoreCatalogs.getChecksum();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not read the cached checksum of store " + storeId, e);
        } finally {
            DatabaseHelper.releaseDatabaseHelper();
        }
        return checksum;
    }
}
