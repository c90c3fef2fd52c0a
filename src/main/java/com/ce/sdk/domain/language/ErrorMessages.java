package com.ce.sdk.domain.language;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A localized error text stored in the local database, looked up by error scenario (e.g. an order
 * status name) and lower-case language code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "ErrorMessages")
public class ErrorMessages {

    /**
     * The database assigns this on insert. The other columns take their names from the fields, so
     * renaming a field renames its column.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String errorScenario;

    @DatabaseField
    private String languageCode;

    @DatabaseField
    private String message;

    /**
     * Returns the localized text.
     */
    public String getMessage() {
        return message;
    }
}
