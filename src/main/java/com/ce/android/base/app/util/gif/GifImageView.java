/*
 * setBytes decodes the bytes as a Movie and keeps it only when it has a positive duration;
 * otherwise it decodes them as a bitmap that the ImageView shows itself. While a Movie is held,
 * onMeasure sizes the view to the GIF and onDraw scales it to fit, centred. startAnimation makes
 * onDraw pick the frame from elapsed time and ask for the next frame, looping by the duration.
 */
package com.ce.android.base.app.util.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * An image view that plays an animated GIF given as bytes; bytes that are no GIF are shown as a
 * still image.
 */
public class GifImageView extends ImageView {

    private static final String TAG = GifImageView.class.getSimpleName();

    /**
     * Non-null only for a decoded GIF with a positive duration; onMeasure and onDraw fall back to
     * ImageView while it is null.
     */
    private Movie movie = null;
    private long animationStart = 0;
    private boolean animating = false;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the image data: a GIF is kept to be played, other images are shown at once.
     *
     * @param bytes the image file's bytes
     */
    public void setBytes(byte[] bytes) {
        // Cleared first so no earlier GIF is drawn; on null or empty bytes the method returns
        // before touching the ImageView's own image.
        movie = null;
        if (bytes == null || bytes.length == 0) {
            return;
        }
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
            Log.w(TAG, "Could not decode the GIF: " + e.getMessage());
            movie = null;
        }
        // A Movie with no duration has nothing to animate, so the bytes are decoded as a plain
        // bitmap; if that also fails, the view keeps its earlier image.
        if (movie == null || movie.duration() <= 0) {
            movie = null;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } else {
            // Drops any earlier bitmap; onDraw paints only the Movie while one is set.
            setImageDrawable(null);
        }
        // The measured size depends on whether a Movie is set, so layout is requested again.
        requestLayout();
    }

    /**
     * Starts playing the GIF set with {@link #setBytes(byte[])}, in a loop.
     */
    public void startAnimation() {
        animating = true;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(movie.width(), widthMeasureSpec);
        int height = resolveSize(movie.height(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // The modulo loops playback: for a 1000 ms GIF, 2500 ms after start shows the frame at 500
        // ms. Before startAnimation the first frame stays.
        int time = animating ? (int) ((SystemClock.uptimeMillis() - animationStart) % movie.duration()) : 0;
        movie.setTime(time);
        // The smaller ratio fits the whole GIF inside the view and keeps its aspect: a 100x50 GIF
        // in a 300x300 view gives scale 3.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        // Offsets are in scaled units, so the view size is divided by scale before centring:
        // (300/3 - 100)/2 = 0 across and (100 - 50)/2 = 25 down.
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f, (getHeight() / scale - movie.height()) / 2f);
        canvas.restore();
        if (animating) {
            // Asks for another draw on the next animation frame, so onDraw keeps running while
            // animating.
            postInvalidateOnAnimation();
        }
    }
}
