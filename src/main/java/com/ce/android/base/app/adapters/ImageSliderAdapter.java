/*
 * Supplies a ViewPager with one page per image key, and each page holds a plain ImageView and a
 * GifImageView for the same image. instantiateItem inflates the page, builds the image URL from
 * the key and hands both views to initGifView, which asks the shared RetrieveGIFImageService for
 * the image's type and data. The service callbacks decide which view is shown: a GIF plays from
 * the returned bytes, and any other image loads through ImageLoader. Each page view serves as its
 * own key, which destroyItem removes and isViewFromObject matches by equality.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 *  Adapter class to manage the Image slider
 */

public class ImageSliderAdapter extends PagerAdapter {

    private static final String TAG = "ImageSliderAdapter";

    private List<String> images;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Taken from ServiceConnectionsHolder when the adapter is created; if it is null then,
     * initGifView requests no image for any page.
     */
    private RetrieveGIFImageService retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();
    Uri bmpUri;

    public ImageSliderAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.images = imageList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public String getCurrentImage(int position) {
        return images.get(position);
    }
    public Uri getBmpUri() {
        return bmpUri;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.product_image_slide, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.product_image);
        GifImageView imageGif = (GifImageView) view.findViewById(R.id.product_image_gif);
        String imageUrl = CommonUtils.generateImageUri(images.get(position));
        initGifView(position, imageUrl, imageGif, imageView);
        // The page view is returned as its own key, which isViewFromObject relies on.
        container.addView(view, 0);
        return view;
    }

    private void initGifView(int position, String imageUrl, GifImageView gifView, ImageView imgView) {
        try {
            // The raw key, not the generated URL, is what the service is queried with and what the
            // success callback compares against.
            final String imageKey = images.get(position);

            if (retrieveGIFImageService != null) {
                Log.v(TAG, "Image Key: " + imageKey);
                retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                    @Override
                    public void onRetrieveGIFImageSuccess(String key, byte[] byteArray) {
                        // Data for any other key is ignored, so a page only shows the bytes
                        // requested for its own image.
                        if (key.equals(imageKey)) {
                            // new Handler() binds to the looper of the thread running this
                            // callback, and the view updates run there after 100 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gifView.setBytes(byteArray);
                                    gifView.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.GONE);
                                    gifView.startAnimation();
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onImageTypeReceived(boolean isGIF) {
                        Log.v(TAG, "IS GIF : " + isGIF);
                        // For a GIF only the visibility changes here; the animation starts when
                        // the bytes arrive in onRetrieveGIFImageSuccess.
                        if (isGIF) {
                            imgView.setVisibility(View.GONE);
                            gifView.setVisibility(View.VISIBLE);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, imgView, new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(s, view, loadedImage);
                                    ImageView imageView = (ImageView) view;
                                    boolean isImageLandscape = false;

                                    // Wider-than-tall images fill the page, cropped: 800x600 gets
                                    // CENTER_CROP, while 600x800 or a 500x500 square is fitted
                                    // whole on the slider background colour.
                                    if (loadedImage.getWidth() > loadedImage.getHeight()) {
                                        isImageLandscape = true;
                                    }

                                    if (isImageLandscape) {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        imageView.setBackgroundColor(context.getResources().getColor(R.color.image_slider_image_view_background_color));
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    ImageView imageView = (ImageView) view;
                                    // On failure the default store image is shown, cropped to
                                    // fill.
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageResource(R.drawable.img_store_default);
                                }
                            });
                            imgView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRetrieveGIFImageError(IncentivioException e) {
                        // Errors are only logged, and neither view's visibility is changed.
                        Log.i(TAG, "onRetrieveGIFImageFile message:" + e.getErrorMessage());
                    }
                });
            }
        } catch (IncentivioException e) {
            // getImageData can throw IncentivioException; it is logged and no view is changed.
            Log.e(TAG, "Exception Occured[GIF Image Loader]:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Nothing is saved or restored, so the pager rebuilds its pages from the image list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
