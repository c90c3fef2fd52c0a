/*
 * Fetches one store's catalogs from the cached-catalogs endpoint, sending the caller's checksum,
 * and broadcasts the returned catalogs locally. When the checksum in the response header differs
 * from the one sent, each catalog is serialized to JSON and stored as one or more rows under a
 * store row in the local database. getCatalogJsonSpiteArray splits over-long JSON into parts. Once
 * CACHE_LIMIT store rows exist, the first one the query returns is evicted along with its catalog
 * rows. One broadcast is sent per intent, on success or failure.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Uses {@link CacheCatalogIntentService} to get all catalogs of a particular store with checksum from the end points
 * and caches them in the local database.
 *
 */

public class CacheCatalogIntentService extends IntentService {

    /*
     * Key to get the ID to match the response intent with request for the catalog
     */
    public final static String REQUEST_IDENTIFIER_KEY = "request_identifier";

    /*
     * Key to get the store id extra from the intent(String)
     */
    public final static String STORE_ID_DATA_KEY = "store_id";

    /**
     * Key to get the checksum extra from the intent(String)
     */
    public static final String CHECKSUM_KEY = "checksum";

    /**
     * Key to update only from the Intent (boolean)
     */
    public static final String UPDATE_ONLY_FLAG = "update_only";

    /**
     * Number of cached stores at which the earliest one is evicted
     */
    public static final int CACHE_LIMIT = 5;

    /**
     * Maximum number of characters of catalog JSON stored in a single row
     */
    public static final int CHARACTER_LIMIT = 2000000;

    /*
    * Tag for logging purpose.
    */
    private final static String TAG = CacheCatalogIntentService.class.getSimpleName();

    /**
     * Creates the service, using the name of {@link CatalogsIntentService}.
     */
    public CacheCatalogIntentService() {
        super(CatalogsIntentService.class.getSimpleName());
    }


    /**
     * Handle the request submitted to this service which is to get catalogs using the {@link RestTemplate}, cache them
     * when the checksum changed and send the response back in a local broadcast.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

        // Defaults to 0 when the extra is absent; it is echoed in the broadcast so the receiver
        // can pair the reply with its request.
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
                /* Preparing the end point to get all catalogs */
        String storeId = intent.getStringExtra(STORE_ID_DATA_KEY);
        // If the caller sends no checksum, the equals comparison below throws, and the generic
        // catch reports that as an error broadcast.
        String checksum = intent.getStringExtra(CHECKSUM_KEY);
        boolean update_only = intent.getBooleanExtra(UPDATE_ONLY_FLAG, false);
        // Keys match the {placeholders} in apiUrl by name, and RestTemplate expands and
        // URL-encodes each value into the query string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        params.put("local_date", CommonUtils.generateLocalDate());
        params.put("client_id", SDKContext.getContextInstance().getClientId());
        params.put("store_id", storeId);
        params.put("includeChildElements", "true");
        params.put("checksum", checksum);
        String apiUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/cachedcatalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";
        // Receivers must register for this exact action string to get the reply.
        Intent broadCastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog");
        broadCastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
        // One mapper serializes every catalog and catalog id in the loop below.
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Any failure here or in the caching below skips the remaining steps and falls through
            // to one of the catch blocks.
            ResponseEntity<CatalogResponse[]> responseEntity = restTemplate.getForEntity(apiUrl, CatalogResponse[].class, params);
            CatalogResponse[] storeCatalogResponse = responseEntity.getBody();
            // The body is attached before caching, so a caching failure still sends the catalogs,
            // with is_error also set.
            broadCastIntent.putExtra("response", storeCatalogResponse);
            // A missing header leaves this empty, so any non-empty checksum sent by the caller
            // counts as changed and the cache is rewritten.
            String checksum1 = "";
            if (responseEntity.getHeaders().get("incentivio-catalog-checksum") != null) {
                checksum1 = responseEntity.getHeaders().get("incentivio-catalog-checksum").get(0);
            }
            // When the server's checksum matches the one sent, the database is left untouched and
            // only the broadcast goes out.
            if (!checksum.equals(checksum1)) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
                Dao<CacheStoreCatalogs, Long> cacheStoreCatalogsDao = databaseHelper.getDao();
                Dao<CacheCatalogs, Long> CacheCatalogsDao = databaseHelper.getCatalogDao();
                List<CacheCatalogs> cacheCatalogsList = new ArrayList<>();
                for (CatalogResponse storeCatalogResponses : storeCatalogResponse) {
                    String catalogJson = mapper.writeValueAsString(storeCatalogResponses);
                    // The id is written as JSON, so a string id keeps its quotes: an id abc is
                    // stored as "abc" with the quote characters.
                    String catalogId = mapper.writeValueAsString(storeCatalogResponses.getCatalogId());
                    // check catalog json string character limit
                    if(catalogJson.length()>CHARACTER_LIMIT) {
                        // Each part becomes its own row with the same catalog id and the exceed
                        // flag set, so a reader has to join the parts back in list order.
                        List<String> dividedCatalogList = getCatalogJsonSpiteArray(catalogJson);
                        for(int i=0;i<dividedCatalogList.size();i++) {
                            CacheCatalogs CacheCatalog = new CacheCatalogs();
                            CacheCatalog.setCharacterLimitExceed(true);
                            CacheCatalog.setCatalogId(catalogId);
                            CacheCatalog.setCatalogJson(dividedCatalogList.get(i));
                            cacheCatalogsList.add(CacheCatalog);
                        }
                    } else {
                        CacheCatalogs CacheCatalog = new CacheCatalogs();
                        CacheCatalog.setCatalogJson(catalogJson);
                        CacheCatalog.setCharacterLimitExceed(false);
                        CacheCatalog.setCatalogId(catalogId);
                        cacheCatalogsList.add(CacheCatalog);
                    }
                }
                // Rows are built before any database change, so a serialization failure leaves the
                // cache as it was.
                CacheCatalogs[] cacheCatalogs = cacheCatalogsList.toArray(new CacheCatalogs[cacheCatalogsList.size()]);
                // Eviction happens only when the count is exactly CACHE_LIMIT, which frees one
                // slot for the store row created below.
                if (cacheStoreCatalogsDao.countOf() == CACHE_LIMIT) {
                    // query for first column (earliest)
                    QueryBuilder<CacheStoreCatalogs, Long> statementBuilder = cacheStoreCatalogsDao.queryBuilder();
                    PreparedQuery<CacheStoreCatalogs> preparedQuery = statementBuilder.prepare();
                    // The query has no filter or ordering, so this is whatever row the database
                    // returns first; the count of five guarantees one exists.
                    CacheStoreCatalogs firstEntry = cacheStoreCatalogsDao.queryForFirst(preparedQuery);
                    String firstStoreId = firstEntry.getStoreId();
                    com.j256.ormlite.stmt.DeleteBuilder<CacheStoreCatalogs, Long> deleteBuilder = cacheStoreCatalogsDao.deleteBuilder();
                    deleteBuilder.where().eq("storeId", firstStoreId);
                    deleteBuilder.delete();
                    com.j256.ormlite.stmt.DeleteBuilder<CacheCatalogs, Long> deleteCatalogBuilder = CacheCatalogsDao.deleteBuilder();
                    // Catalog rows are matched by their foreign column holding the evicted store
                    // id, so the store's catalogs go with it.
                    deleteCatalogBuilder.where().eq("cacheStoreCatalogs_id", firstStoreId);
                    deleteCatalogBuilder.delete();
                }
                //checking if catalog with same storeId exist
                QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = cacheStoreCatalogsDao.queryBuilder();
                // This lookup runs before create, so it records whether the store was already
                // cached and its old catalog rows must be removed.
                queryBuilder.where().eq("storeId", storeId);
                List<CacheStoreCatalogs> resultCacheStoreCatalogs = queryBuilder.query();
                // Adding to this collection after the parent row exists inserts each catalog row
                // into the database with its foreign key set.
                ForeignCollection<CacheCatalogs> catalogs = cacheStoreCatalogsDao.getEmptyForeignCollection("catalogs");
                CacheStoreCatalogs cacheStoreCatalogsObject = new CacheStoreCatalogs();
                cacheStoreCatalogsObject.setCatalogs(catalogs);
                cacheStoreCatalogsObject.setStoreId(storeId);
                cacheStoreCatalogsObject.setChecksum(checksum1);
                try {
                    // Create fails when the store row already exists; createOrUpdate then
                    // overwrites it so the new checksum is kept.
                    cacheStoreCatalogsDao.create(cacheStoreCatalogsObject);
                } catch (Exception e) {
                    cacheStoreCatalogsDao.createOrUpdate(cacheStoreCatalogsObject);
                }
                if (resultCacheStoreCatalogs.size() > 0) {
                    DeleteBuilder<CacheCatalogs, Long> deleteCatalog = CacheCatalogsDao.deleteBuilder();
                    // Old rows are deleted before the new ones are added, so a store never holds
                    // catalogs from two responses.
                    deleteCatalog.where().eq("cacheStoreCatalogs_id", storeId);
                    deleteCatalog.delete();
                }
                for (CacheCatalogs cacheCatalog : cacheCatalogs) {
                    cacheCatalog.setCacheStoreCatalogs(cacheStoreCatalogsObject);
                    // Each catalog row also stores the store id directly, beside the foreign
                    // reference.
                    cacheCatalog.setStoreId(cacheStoreCatalogsObject.getStoreId());
                    catalogs.add(cacheCatalog);
                }
                // Reached only on the path that wrote to the database.
                DatabaseHelper.releaseDatabaseHelper();
            }
        } catch (IncentivioRestClientException e) {
            // The server's own code and message are passed through so the receiver can tell server
            // errors from other failures.
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadCastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception ex) {
            // Any other failure, including database and JSON errors, is reported with the
            // exception's message.
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("exception", ex.getMessage());
            broadCastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent on every path, so the caller always gets one broadcast per request, matched by
        // request identifier.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    /**
     * Splits the catalog string into parts of at most CHARACTER_LIMIT characters
     * @param string
     * @return  stringCharacterList
     */
    public List<String> getCatalogJsonSpiteArray(String string){
        List<String> stringCharacterList = new ArrayList<>();
        // For a 4,500,001-character string: i=0 gives substring(0,2000000), i=2000000 gives
        // substring(2000000,4000000), and i=4000000 has j past the end so it takes the last
        // 500,001 characters, making three parts. An empty string yields an empty list.
        for (int i = 0,j = CHARACTER_LIMIT; i <  string.length(); i += CHARACTER_LIMIT,j= CHARACTER_LIMIT + i ) {
            if(j < string.length()) {
                stringCharacterList.add(string.substring(i,j));
            } else {
                stringCharacterList.add(string.substring(i));
            }
        }
        return stringCharacterList;
    }
}
