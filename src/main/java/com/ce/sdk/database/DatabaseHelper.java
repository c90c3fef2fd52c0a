package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DatabaseHelper
 * <p/>
 * The one SQLite helper of the catalog cache: the table CacheStoreCatalogs holds one row per
 * cached store, keyed by its store id, and CacheCatalogs the catalogs of those stores as JSON,
 * with the catalog id stored as JSON text (in double quotes) as CacheCatalogIntentService writes
 * it. Users get the shared instance with {@link #getDbHelper(Context)} and may give it back with
 * {@link #releaseDatabaseHelper()}; it is closed when the last user gives it back.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "catalog_cache.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Both the instance and the count are changed only inside the synchronized static methods,
     * under the class lock.
     */
    private static DatabaseHelper dbHelper = null;

    private static int usageCount = 0;

    private final ObjectMapper mapper = new ObjectMapper();

    private Dao<CacheStoreCatalogs, Long> cacheStoreCatalogsDao = null;

    private Dao<CacheCatalogs, Long> cacheCatalogsDao = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on first use, and counts one more user.
     *
     * @param context any context; the application context is kept
     * @return the shared helper
     */
    public static synchronized DatabaseHelper getDbHelper(Context context) {
        if (dbHelper == null) {
            // Keeps the application context, so the shared helper never holds on to an Activity.
            dbHelper = new DatabaseHelper(context.getApplicationContext());
        }
        // Every call must be matched by one releaseDatabaseHelper(), or the helper is never
        // closed.
        usageCount++;
        return dbHelper;
    }

    /**
     * Counts one user less and closes the shared helper when no user is left.
     */
    public static synchronized void releaseDatabaseHelper() {
        usageCount--;
        // The clamp to zero keeps an extra release from driving the count negative.
        if (usageCount <= 0) {
            usageCount = 0;
            if (dbHelper != null) {
                dbHelper.close();
                // The next getDbHelper builds a new helper. The DAOs cached on the closed one are
                // dropped with it.
                dbHelper = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CacheStoreCatalogs.class);
            TableUtils.createTable(connectionSource, CacheCatalogs.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create the cache tables", e);
            // Rethrown so a database without its tables is not opened as if it were usable.
            throw new RuntimeException(e);
        }
    }

    /**
     * The tables only hold a cache, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, CacheCatalogs.class, true);
            TableUtils.dropTable(connectionSource, CacheStoreCatalogs.class, true);
            // Every cached row is lost on upgrade and has to be fetched and written again.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not upgrade the cache tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the DAO of the cached stores. Its rows are keyed by the store id (a String).
     *
     * @return the CacheStoreCatalogs DAO
     * @throws SQLException when the DAO cannot be created
     */
    public Dao<CacheStoreCatalogs, Long> getDao() throws SQLException {
        // Created on the first call and then reused for the life of this helper instance.
        if (cacheStoreCatalogsDao == null) {
            cacheStoreCatalogsDao = getDao(CacheStoreCatalogs.class);
        }
        return cacheStoreCatalogsDao;
    }

    /**
     * Returns the DAO of the cached catalog rows.
     *
     * @return the CacheCatalogs DAO
     * @throws SQLException when the DAO cannot be created
     */
    public Dao<CacheCatalogs, Long> getCatalogDao() throws SQLException {
        if (cacheCatalogsDao == null) {
            cacheCatalogsDao = getDao(CacheCatalogs.class);
        }
        return cacheCatalogsDao;
    }

    /**
     * Tells whether the catalogs of a store are cached.
     *
     * @param storeId the store id
     * @return true when the store has a row in the cache
     */
    public boolean hasStoreCatalog(String storeId) {
        try {
            // SelectArg binds the id as a query parameter, so quotes in it need no escaping.
            return getDao().queryBuilder().where().eq("storeId", new SelectArg(storeId)).countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, "Could not read the cached store " + storeId, e);
            // A read failure is answered as "not cached".
            return false;
        }
    }

    /**
     * Returns one cached catalog of a store, its rows joined in the order they were written.
     *
     * @param storeId   the store id
     * @param catalogId the catalog id, as the catalog carries it
     * @return the catalog, or null when it is not cached or cannot be read
     */
    public CatalogResponse getStoreCatalog(String storeId, String catalogId) {
        try {
            // The rows hold the catalog id as JSON text, so the id is encoded the same way.
            String storedCatalogId = mapper.writeValueAsString(catalogId);
            QueryBuilder<CacheCatalogs, Long> queryBuilder = getCatalogDao().queryBuilder();
            // Ordering by id returns the parts in write order. joinCatalog needs that order to
            // rebuild valid JSON.
            queryBuilder.orderBy("id", true).where().eq("storeId", new SelectArg(storeId))
                    .and().eq("catalogId", new SelectArg(storedCatalogId));
            List<CacheCatalogs> rows = queryBuilder.query();
            if (rows.isEmpty()) {
                return null;
            }
            return joinCatalog(rows);
        } catch (SQLException | IOException e) {
            Log.e(TAG, "Could not read the cached catalog " + catalogId + " of store " + storeId, e);
            return null;
        }
    }

    /**
     * Returns all cached catalogs of a store, in the order they were written.
     *
     * @param storeId the store id
     * @return the catalogs, empty when none is cached
     * @throws SQLException when the rows cannot be read
     * @throws IOException  when a catalog's JSON cannot be parsed
     */
    public List<CatalogResponse> getStoreCatalogs(String storeId) throws SQLException, IOException {
        QueryBuilder<CacheCatalogs, Long> queryBuilder = getCatalogDao().queryBuilder();
        queryBuilder.orderBy("id", true).where().eq("storeId", new SelectArg(storeId));
        // LinkedHashMap keeps catalogs in the order of their first row. The grouping key is the
        // stored, JSON-encoded id.
        Map<String, List<CacheCatalogs>> rowsByCatalog = new LinkedHashMap<>();
        for (CacheCatalogs row : queryBuilder.query()) {
            List<CacheCatalogs> rows = rowsByCatalog.get(row.getCatalogId());
            if (rows == null) {
                rows = new ArrayList<>();
                rowsByCatalog.put(row.getCatalogId(), rows);
            }
            rows.add(row);
        }
        List<CatalogResponse> catalogs = new ArrayList<>();
        for (List<CacheCatalogs> rows : rowsByCatalog.values()) {
            // One unparsable catalog throws IOException for the whole list.
            catalogs.add(joinCatalog(rows));
        }
        return catalogs;
    }

    /**
     * Joins the JSON parts of one catalog and parses it.
     */
    private CatalogResponse joinCatalog(List<CacheCatalogs> rows) throws IOException {
        // One catalog can be split over several rows. The parts {"a": and 1} join to {"a":1}.
        StringBuilder catalogJson = new StringBuilder();
        for (CacheCatalogs row : rows) {
            catalogJson.append(row.getCatalogJson());
        }
        return mapper.readValue(catalogJson.toString(), CatalogResponse.class);
    }
}
