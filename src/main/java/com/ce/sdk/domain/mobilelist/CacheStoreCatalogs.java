package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached store in the local catalog cache: the checksum of its cached catalogs and the catalog
 * rows. The store id is the key of the table, so the catalog rows refer to their store by its
 * store id.
 */
@DatabaseTable(tableName = "CacheStoreCatalogs")
public class CacheStoreCatalogs {

    /**
     * Not generated: the store id must be set before the row is created, and no two rows can share
     * one.
     */
    @DatabaseField(id = true, columnName = "storeId")
    private String storeId;

    @DatabaseField(columnName = "checksum")
    private String checksum;

    /**
     * Lazy: the catalog rows are queried from the database when the collection is iterated, not
     * when the store row is loaded.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CacheCatalogs> catalogs;

    /**
     * Creates an empty row, as ORMLite needs.
     */
    public CacheStoreCatalogs() {
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setCatalogs(ForeignCollection<CacheCatalogs> catalogs) {
        this.catalogs = catalogs;
    }
}
