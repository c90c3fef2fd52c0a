package com.ce.android.base.app.scannerv2.history;

import java.util.HashMap;
import java.util.Map;

/**
 * The scan history of this run: for each scanned item, the details found about it after the scan.
 */
public final class HistoryManager {

    /**
     * Kept in memory only. Details are added to but never removed.
     */
    private final Map<String, String> itemDetails = new HashMap<>();

    /**
     * Adds details to an item, on a new line after the ones it already has.
     */
    public synchronized void addHistoryItemDetails(String itemID, String details) {
        // Synchronized so two lookups adding to the same item at once both keep their line.
        String old = itemDetails.get(itemID);
        itemDetails.put(itemID, old == null ? details : old + "\n" + details);
    }
}
