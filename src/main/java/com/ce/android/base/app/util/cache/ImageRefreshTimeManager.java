package com.ce.android.base.app.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ImageRefreshTimeManager
 * <p/>
 * Remembers when each image URL was last checked against the server, so that its Last-Modified
 * check runs at most once per screen (reset) and per refresh interval. Image loader threads call
 * it concurrently.
 */
public class ImageRefreshTimeManager {

    /**
     * A checked image is checked again after this time even without a reset: one hour.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 60 * 60 * 1000L;

    private static final ImageRefreshTimeManager INSTANCE = new ImageRefreshTimeManager();

    /**
     * A concurrent map, because loader threads read and write it at once. It rejects null keys,
     * hence the null checks below.
     */
    private final Map<String, Long> lastLoadedTimes = new ConcurrentHashMap<>();

    private ImageRefreshTimeManager() {
    }

    /**
     * Returns the single manager.
     */
    public static ImageRefreshTimeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tells whether the image at this URL should be checked for a newer copy: true when it was
     * not checked since the last reset or the check is older than the refresh interval.
     */
    public boolean isImageRefreshCheckRequired(String url) {
        if (url == null) {
            // A null URL is never checked for a newer copy.
            return false;
        }
        Long lastLoaded = lastLoadedTimes.get(url);
        // The test is strictly greater than the interval: a URL checked 3,600,000 ms ago is not
        // due yet, one checked 3,600,001 ms ago is.
        return lastLoaded == null || System.currentTimeMillis() - lastLoaded > REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Records that the image at this URL was checked now.
     */
    public void updateLastLoadedTime(String url) {
        if (url != null) {
            lastLoadedTimes.put(url, System.currentTimeMillis());
        }
    }

    /**
     * Forgets every recorded check, so each image is checked again once.
     */
    public void reset() {
        lastLoadedTimes.clear();
    }
}
