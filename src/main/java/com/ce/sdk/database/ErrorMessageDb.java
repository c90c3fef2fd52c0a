package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ce.sdk.domain.language.ErrorMessages;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ErrorMessageDb
 * <p/>
 * The SDK's own ORMLite database of translated error texts (table ErrorMessages), separate from
 * the catalog cache of DatabaseHelper. One instance is shared per process.
 */
public class ErrorMessageDb extends OrmLiteSqliteOpenHelper {

    private static final String TAG = ErrorMessageDb.class.getSimpleName();
    private static final String DATABASE_NAME = "error_messages.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One instance per process. Nothing in this class ever closes it.
     */
    private static ErrorMessageDb errorMessageDb = null;

    private Dao<ErrorMessages, Long> errorMessagesDao = null;

    private ErrorMessageDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param context any context; its application context is kept
     * @return the error message database
     */
    public static synchronized ErrorMessageDb getErrorMessageDb(Context context) {
        if (errorMessageDb == null) {
            // Keeps the application context, never an Activity.
            errorMessageDb = new ErrorMessageDb(context.getApplicationContext());
        }
        return errorMessageDb;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // "IfNotExists" lets onUpgrade call this safely even when its drop failed. A failure
            // here is only logged, so later DAO queries can still fail on a missing table.
            TableUtils.createTableIfNotExists(connectionSource, ErrorMessages.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create the error message table", e);
        }
    }

    /**
     * The table only caches server texts, so an upgrade drops and recreates it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
        } catch (SQLException e) {
            Log.e(TAG, "Could not drop the error message table", e);
        }
        // Runs even when the drop failed. The old table is then kept as it is.
        onCreate(database, connectionSource);
    }

    /**
     * Returns the DAO of the ErrorMessages table.
     *
     * @return the DAO
     * @throws SQLException when the DAO cannot be created
     */
    public synchronized Dao<ErrorMessages, Long> getErrorMessagesDao() throws SQLException {
        if (errorMessagesDao == null) {
            errorMessagesDao = getDao(ErrorMessages.class);
        }
        return errorMessagesDao;
    }
}
