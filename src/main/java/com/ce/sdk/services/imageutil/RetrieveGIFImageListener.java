package com.ce.sdk.services.imageutil;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of an image request of {@link RetrieveGIFImageService}.
 */
public interface RetrieveGIFImageListener {

    /**
     * Called with the bytes of an animated GIF image, after {@link #onImageTypeReceived(boolean)}.
     *
     * @param key       the image key that was requested
     * @param byteArray the image bytes
     */
    void onRetrieveGIFImageSuccess(String key, byte[] byteArray);

    /**
     * Called once the image was loaded, telling whether it is a GIF image.
     *
     * @param isGIF true for a GIF image
     */
    void onImageTypeReceived(boolean isGIF);

    /**
     * Called when the image could not be loaded.
     *
     * @param incentivioException the error
     */
    void onRetrieveGIFImageError(IncentivioException incentivioException);
}
