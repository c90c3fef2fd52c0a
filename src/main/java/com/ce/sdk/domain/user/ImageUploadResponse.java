package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the media upload call: where the uploaded image can be downloaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageUploadResponse {

    /**
     * Jackson fills this from the "downloadUrl" key. It stays null when the reply lacks that key.
     */
    private String downloadUrl;

    /**
     * Returns the download URL of the uploaded image.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Sets the download URL.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
