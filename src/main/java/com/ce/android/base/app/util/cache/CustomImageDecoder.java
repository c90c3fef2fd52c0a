/*
 * Decodes an image for Universal Image Loader in two passes over its stream. A bounds-only pass
 * reads the size and, for local JPEG files, the EXIF orientation; the stream is then rewound or
 * reopened and decoded for real with a sample size. decode runs the steps in order:
 * getImageStream, defineImageSizeAndRotation, resetStream, prepareDecodingOptions, BitmapFactory,
 * and finally considerExactScaleAndOrientatiton, which applies exact scaling, a horizontal flip
 * and a rotation through one Matrix. ImageFileInfo and ExifInfo carry the first pass's results
 * into the later steps. The only instance state is the logging flag.
 */
package com.ce.android.base.app.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CustomImageDecoder implements ImageDecoder {

	/**
	 * When true, subsampling, scaling, flipping and rotation are logged at debug level; errors are
	 * logged regardless.
	 */
	protected final boolean loggingEnabled;

	public CustomImageDecoder(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
		Bitmap decodedBitmap;
		ImageFileInfo imageInfo;

		// Passing true skips the disk-cache lookup and opens decodingInfo's image URI directly.
		InputStream imageStream = getImageStream(imageDecodingInfo, true);
		if (imageStream == null) {
			L.e(ERROR_NO_IMAGE_STREAM, imageDecodingInfo.getImageKey());
			// A missing stream is logged and produces null instead of an exception.
			return null;
		}
		try {
			// The bounds pass consumes the stream, so the stream must be rewound or replaced
			// before the real decode two lines below.
			imageInfo = defineImageSizeAndRotation(imageStream, imageDecodingInfo);
			imageStream = resetStream(imageStream, imageDecodingInfo);
			Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo);
			decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
		} finally {
			// Closes whichever stream is current after resetStream, which may be a new one;
			// resetStream closes the old stream itself when it reopens. This also runs if any step
			// throws.
			IoUtils.closeSilently(imageStream);
		}

		// BitmapFactory returns null when the data can't be decoded; that case is logged and null
		// is returned without the orientation step.
		if (decodedBitmap == null) {
			L.e(ERROR_CANT_DECODE_IMAGE, imageDecodingInfo.getImageKey());
		} else {
			decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, imageDecodingInfo, imageInfo.exif.rotation,
					imageInfo.exif.flipHorizontal);
		}
		return decodedBitmap;
	}

	/**
	 * Gets {@link java.io.InputStream} of image
	 */

	protected InputStream getImageStream(ImageDecodingInfo decodingInfo, boolean getFromCache) throws IOException {
		if (!getFromCache) {
			File imageFile = DiskCacheUtils.findInCache(decodingInfo.getOriginalImageUri(), ImageLoader.getInstance().getDiskCache());
			if (imageFile != null) {
				String uri = Scheme.FILE.wrap(imageFile.getPath());
				return decodingInfo.getDownloader().getStream(uri, new ImageOptions(decodingInfo.getOriginalImageUri(), getFromCache));
			}
		}
		return decodingInfo.getDownloader().getStream(decodingInfo.getImageUri(), new ImageOptions(decodingInfo.getOriginalImageUri(),
				getFromCache));
	}

	/**
	 * Decodes image bounds only (without bitmap) and reads the image rotation and flipping from EXIF tags
	 * (if needed).
	 *
	 * @param imageStream
	 *            Input stream of image file
	 * @param decodingInfo
	 *            Image decoding configuration
	 * @return Original image size (from stream) and EXIF information
	 * @throws IOException
	 *             if some I/O error occurs during getting image stream from disk.
	 */
	protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo)
			throws IOException {
		Options options = new Options();
		// inJustDecodeBounds makes BitmapFactory fill outWidth, outHeight and outMimeType without
		// allocating pixels, which is why the return value is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, options);

		String imageUriForDecoding = decodingInfo.getImageUri();
		ExifInfo exif;
		if (decodingInfo.shouldConsiderExifParams()
				&& canDefineExifParams(imageUriForDecoding, options.outMimeType)) {
			exif = defineExifOrientation(imageUriForDecoding);
		} else {
			exif = new ExifInfo();
		}
		// The rotation is also handed to ImageSize, so the size used for sampling carries the
		// orientation.
		return new ImageFileInfo(new ImageSize(options.outWidth, options.outHeight, exif.rotation), exif);
	}

	private boolean canDefineExifParams(String imageUri, String mimeType) {
		return "image/jpeg".equalsIgnoreCase(mimeType)
				&& (Scheme.ofUri(imageUri) == Scheme.FILE);
	}

	/**
	 * Defines image rotation and flipping by EXIF tag.
	 *
	 * @param imageFilePath
	 *            Original image file picturePath
	 * @return {@link com.ce.android.base.app.util.cache.CustomImageDecoder.ExifInfo} - rotation angle
	 *         and flipping
	 */
	protected ExifInfo defineExifOrientation(String imageFilePath) {
		int rotation = 0;
		boolean flip = false;
		try {
			ExifInterface exif = new ExifInterface(Scheme.FILE.crop(imageFilePath));
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Each EXIF orientation becomes an angle plus an optional horizontal flip. For
			// example, ORIENTATION_TRANSVERSE gives rotation 90 with flip true, and
			// ORIENTATION_FLIP_HORIZONTAL gives rotation 0 with flip true; unlisted values keep
			// the defaults.
			switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					rotation = 270;
					flip = true;
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					rotation = 180;
					flip = true;
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					rotation = 90;
					flip = true;
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					flip = true;
					break;
			}
		} catch (IOException e) {
			// Unreadable EXIF data is only logged; the defaults of 0 and false are returned.
			L.w("Can't read EXIF tags from file [%s]", imageFilePath);
		}
		return new ExifInfo(rotation, flip);
	}

	/**
	 * Prepares options for image decoding.
	 *
	 * @param imageSize
	 *            Original image size
	 * @param decodingInfo
	 *            Image decoding configuration
	 * @return Prepared {@link Options}
	 */
	protected Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
		ImageScaleType scaleType = decodingInfo.getImageScaleType();
		int scale;
		// NONE decodes at full size. NONE_SAFE asks the library for a minimum sample size based on
		// the image alone, ignoring the target size. Other types compute the size from the target
		// size and view scale type, with the power-of-two flag set only for IN_SAMPLE_POWER_OF_2.
		if (scaleType == ImageScaleType.NONE) {
			scale = 1;
		} else if (scaleType == ImageScaleType.NONE_SAFE) {
			scale = ImageSizeUtils.computeMinImageSampleSize(imageSize);
		} else {
			ImageSize targetSize = decodingInfo.getTargetSize();
			boolean powerOf2 = scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2;
			scale = ImageSizeUtils.computeImageSampleSize(imageSize, targetSize, decodingInfo.getViewScaleType(),
					powerOf2);
		}
		if (scale > 1 && loggingEnabled) {
			L.d(LOG_SUBSAMPLE_IMAGE, imageSize, imageSize.scaleDown(scale), scale, decodingInfo.getImageKey());
		}

		// inSampleSize is written into the decoding info's own Options object, which is then
		// returned; for example, scale 4 makes BitmapFactory decode a quarter of the width and
		// height.
		Options decodingOptions = decodingInfo.getDecodingOptions();
		decodingOptions.inSampleSize = scale;
		return decodingOptions;
	}

	protected InputStream resetStream(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
		// A rewind is tried only for streams that support mark; a failing reset is ignored and
		// falls through to reopening.
		if (imageStream.markSupported()) {
			try {
				imageStream.reset();
				return imageStream;
			} catch (IOException e) {
			}
		}

		// The old stream is closed before reopening with getFromCache false, which prefers the
		// disk-cached file of the original URI.
		IoUtils.closeSilently(imageStream);
		return getImageStream(decodingInfo, false);
	}

	/**
	 * Scales image to target size (if needed), flips it horizontally (if needed) and rotates it (if needed).
	 *
	 * @param decodedBitmap
	 *            Subsampled image
	 * @param decodingInfo
	 *            Image decoding configuration
	 * @param rotation
	 *            Image rotation angle
	 * @param flipHorizontal
	 *            Whether image should be flipped horizontally
	 * @return Original image with exact size
	 */
	protected Bitmap considerExactScaleAndOrientatiton(Bitmap decodedBitmap, ImageDecodingInfo decodingInfo, int rotation,
			boolean flipHorizontal) {
		// Steps are added to one Matrix in order: the scale, then postScale(-1, 1) to mirror, then
		// postRotate, so the flip is applied before the rotation.
		Matrix m = new Matrix();
		// Scale to exact size if need
		ImageScaleType scaleType = decodingInfo.getImageScaleType();
		// Only EXACTLY and EXACTLY_STRETCHED rescale, and only the stretched type passes true to
		// computeImageScale; a computed scale of exactly 1 leaves the matrix unscaled.
		if (scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED) {
			ImageSize srcSize = new ImageSize(decodedBitmap.getWidth(), decodedBitmap.getHeight(), rotation);
			float scale = ImageSizeUtils.computeImageScale(srcSize, decodingInfo.getTargetSize(),
					decodingInfo.getViewScaleType(), scaleType == ImageScaleType.EXACTLY_STRETCHED);
			if (Float.compare(scale, 1f) != 0) {
				m.setScale(scale, scale);
				if (loggingEnabled) {
					L.d(LOG_SCALE_IMAGE, srcSize, srcSize.scale(scale), scale, decodingInfo.getImageKey());
				}
			}
		}
		// Flip bitmap if need
		if (flipHorizontal) {
			m.postScale(-1, 1);
			if (loggingEnabled) L.d(LOG_FLIP_IMAGE, decodingInfo.getImageKey());
		}
		// Rotate bitmap if need
		if (rotation != 0) {
			m.postRotate(rotation);
			if (loggingEnabled) L.d(LOG_ROTATE_IMAGE, rotation, decodingInfo.getImageKey());
		}

		// The filter argument of true smooths the transformed pixels.
		Bitmap finalBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), m,
				true);
		// createBitmap can return the same bitmap when the matrix changes nothing, so the source
		// is recycled only when a new bitmap was made.
		if (finalBitmap != decodedBitmap) {
			decodedBitmap.recycle();
		}
		return finalBitmap;
	}

	/**
	 * Holds image size and EXIF information
	 */
	protected static class ImageFileInfo {

		public final ImageSize imageSize;
		public final ExifInfo exif;

		protected ImageFileInfo(ImageSize imageSize, ExifInfo exif) {
			this.imageSize = imageSize;
			this.exif = exif;
		}
	}

	/**
	 * Holds information about image after decoding (EXIF information)
	 */
	protected static class ExifInfo {

		public final int rotation;
		public final boolean flipHorizontal;

		protected ExifInfo() {
			this.rotation = 0;
			this.flipHorizontal = false;
		}

		protected ExifInfo(int rotation, boolean flipHorizontal) {
			this.rotation = rotation;
			this.flipHorizontal = flipHorizontal;
		}
	}

	/**
	 * Format strings for the library logger; the rotate message ends with a degree sign.
	 */
	protected static final String ERROR_NO_IMAGE_STREAM = "No stream for image [%s]";
	protected static final String ERROR_CANT_DECODE_IMAGE = "Image can't be decoded [%s]";
	protected static final String LOG_SCALE_IMAGE = "Scale subsampled image (%1$s) to %2$s (scale = %3$.5f) [%4$s]";
	protected static final String LOG_SUBSAMPLE_IMAGE = "Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]";
	protected static final String LOG_FLIP_IMAGE = "Flip image horizontally [%s]";
	protected static final String LOG_ROTATE_IMAGE = "Rotate image on %1$d\u00B0 [%2$s]";
}
