/*
 * Extends Universal Image Loader's downloader so that, before a normal fetch, an image URL can be
 * checked against the server's last-modified header. The header value is kept in the default
 * SharedPreferences keyed by URL, and ImageRefreshTimeManager decides when a check is due and
 * records each one. When a stored value exists and differs from the new header, the cached copies
 * are evicted and the image is downloaded again into the disk cache.
 */
package com.ce.android.base.app.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionImageDownloader extends BaseImageDownloader {

	/**
	 * Kept to reach the default SharedPreferences in getStream.
	 */
	private Context mContext;

	public URLConnectionImageDownloader(Context context) {
		super(context);
		this.mContext = context;
	}

	public URLConnectionImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
		this.mContext = context;
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		ImageOptions imageOptions = null;
		// The original URL is the key for the header check, the preferences and both caches;
		// without an ImageOptions extra, no check runs at all.
		String originalImageUrl = imageUri;
		if (extra != null && extra instanceof ImageOptions) {
			imageOptions = (ImageOptions) extra;
			if (imageOptions.getOriginalImageUrl() != null) {
				originalImageUrl = imageOptions.getOriginalImageUrl();
			}
		}
		if (ImageRefreshTimeManager.getInstance().isImageRefreshCheckRequired(originalImageUrl)
				&& imageOptions != null && imageOptions.isImageUpdateCheckRequired()) {
			URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(originalImageUrl).openConnection());
			// Reading the header opens the connection; a response without last-modified skips all
			// refresh work.
			String lastModified = urlConnection.getHeaderField("last-modified");
			if (lastModified != null) {
				SharedPreferences imageUpdateTimePreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				String connectionLastModified = imageUpdateTimePreferences.getString(originalImageUrl, "");
				// An empty stored value means nothing has been recorded yet. For example, stored
				// "" only records the header, stored A with header B triggers the refresh, and
				// stored A with header A only updates the time.
				if (!connectionLastModified.equalsIgnoreCase("") && !connectionLastModified.equalsIgnoreCase(lastModified)) {
					DiskCacheUtils.removeFromCache(originalImageUrl, ImageLoader.getInstance().getDiskCache());
					MemoryCacheUtils.removeFromCache(originalImageUrl, ImageLoader.getInstance().getMemoryCache());
					InputStream inputStream = super.getStream(originalImageUrl, extra);
					boolean saved;
					try {
						// The download stream is closed even if saving fails, before the new
						// header is stored.
						saved = ImageLoader.getInstance().getDiskCache().save(originalImageUrl, inputStream, null);
					} finally {
						inputStream.close();
					}
					ImageRefreshTimeManager.getInstance().updateLastLoadedTime(originalImageUrl);
					SharedPreferences.Editor editor = imageUpdateTimePreferences.edit();
					editor.putString(originalImageUrl, lastModified);
					editor.apply();
					File cachedFile = ImageLoader.getInstance().getDiskCache().get(originalImageUrl);
					// The freshly cached file is returned when the save succeeded; otherwise the
					// image is fetched through the base downloader once more.
					if (saved && cachedFile != null && cachedFile.exists()) {
						return new FileInputStream(cachedFile);
					}
					return super.getStream(originalImageUrl, extra);
				} else {
					ImageRefreshTimeManager.getInstance().updateLastLoadedTime(originalImageUrl);
					SharedPreferences.Editor editor = imageUpdateTimePreferences.edit();
					editor.putString(originalImageUrl, lastModified);
					editor.apply();
				}
			}
		}
		return super.getStream(imageUri, extra);
	}

	@Override
	protected InputStream getStreamFromAssets(String imageUri, Object extra) throws IOException {
		return super.getStreamFromAssets(imageUri, extra);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		return super.getStreamFromNetwork(imageUri, extra);
	}
}
