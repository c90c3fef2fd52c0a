package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached catalog row: the catalog as JSON, or one part of it when the JSON is longer than one
 * row may hold (then every part is flagged and the parts are read back in id order).
 */
@DatabaseTable(tableName = "CacheCatalogs")
public class CacheCatalogs {

    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    /**
     * The catalog id as JSON text, i.e. in double quotes.
     */
    @DatabaseField(columnName = "catalogId")
    private String catalogId;

    /**
     * LONG_STRING stores the JSON as a long text column, so it is not cut to ORMLite's default
     * string width.
     */
    @DatabaseField(columnName = "catalogJson", dataType = DataType.LONG_STRING)
    private String catalogJson;

    /**
     * False for a catalog kept whole in one row. When true, the row's JSON is only a fragment and
     * cannot be parsed on its own.
     */
    @DatabaseField(columnName = "characterLimitExceed")
    private boolean characterLimitExceed;

    @DatabaseField(columnName = "storeId")
    private String storeId;

    /**
     * Holds the parent's key, which is its store id. This links the row into the parent's catalogs
     * collection.
     */
    @DatabaseField(columnName = "cacheStoreCatalogs_id", foreign = true)
    private CacheStoreCatalogs cacheStoreCatalogs;

    /**
     * Creates an empty row, as ORMLite needs.
     */
    public CacheCatalogs() {
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCatalogJson() {
        return catalogJson;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogJson(String catalogJson) {
        this.catalogJson = catalogJson;
    }

    public void setCharacterLimitExceed(boolean characterLimitExceed) {
        this.characterLimitExceed = characterLimitExceed;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setCacheStoreCatalogs(CacheStoreCatalogs cacheStoreCatalogs) {
        this.cacheStoreCatalogs = cacheStoreCatalogs;
    }
}
