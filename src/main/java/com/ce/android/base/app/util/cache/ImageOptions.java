package com.ce.android.base.app.util.cache;

/**
 * ImageOptions
 * <p/>
 * The extra that CustomImageDecoder hands to URLConnectionImageDownloader with each stream
 * request: the image's original URL and whether its Last-Modified check may run for this read.
 */
public class ImageOptions {

    /**
     * Both fields are fixed at creation; one object is made per stream request.
     */
    private final String originalImageUrl;
    private final boolean imageUpdateCheckRequired;

    public ImageOptions(String originalImageUrl, boolean imageUpdateCheckRequired) {
        this.originalImageUrl = originalImageUrl;
        this.imageUpdateCheckRequired = imageUpdateCheckRequired;
    }

    /**
     * Returns the URL the image was requested with, even when the stream is read from a cached
     * file.
     */
    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    /**
     * Tells whether the downloader may check the server for a newer copy of the image.
     */
    public boolean isImageUpdateCheckRequired() {
        return imageUpdateCheckRequired;
    }
}
