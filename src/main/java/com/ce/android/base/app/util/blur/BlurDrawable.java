package com.ce.android.base.app.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A background that shows a blurred copy of another view. Each draw renders the view into a
 * bitmap at an eighth of its size, blurs it with a box blur of the given radius (scaled the same
 * way) and stretches it over the bounds. recycleBitmaps frees the bitmaps once it is no longer shown.
 */
public class BlurDrawable extends Drawable {

    private static final int DOWNSAMPLE_FACTOR = 8;

    private final View blurredView;
    private final int radius;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap viewBitmap;
    private Bitmap blurredBitmap;

    /**
     * @param blurredView the view whose content is shown blurred
     * @param radius      the blur radius in pixels of the view
     */
    public BlurDrawable(View blurredView, int radius) {
        this.blurredView = blurredView;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The view is rendered at an eighth of its size, e.g. 1080x1920 becomes 135x240. A view
        // under 8 pixels in either dimension draws nothing.
        int width = blurredView.getWidth() / DOWNSAMPLE_FACTOR;
        int height = blurredView.getHeight() / DOWNSAMPLE_FACTOR;
        if (width <= 0 || height <= 0) {
            return;
        }
        // The bitmaps are reused while the size stays the same and recreated when it changes.
        if (viewBitmap == null || viewBitmap.getWidth() != width || viewBitmap.getHeight() != height) {
            recycleBitmaps();
            viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Cleared so transparent parts of the view do not keep the last frame's pixels.
        viewBitmap.eraseColor(0);
        Canvas viewCanvas = new Canvas(viewBitmap);
        // The canvas is scaled by the same factor so the whole view fits the small bitmap.
        viewCanvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR);
        blurredView.draw(viewCanvas);

        int[] pixels = new int[width * height];
        viewBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius shrinks with the bitmap, e.g. 25 becomes 3. Any radius under 8 still blurs by
        // 1.
        int scaledRadius = Math.max(1, radius / DOWNSAMPLE_FACTOR);
        // A horizontal pass followed by a vertical one gives the two-dimensional box blur.
        pixels = boxBlur(pixels, width, height, scaledRadius, true);
        pixels = boxBlur(pixels, width, height, scaledRadius, false);
        blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        canvas.drawBitmap(blurredBitmap, null, getBounds(), paint);
    }

    /**
     * One pass of a box blur along the rows (horizontal) or the columns: each pixel becomes the
     * mean of the pixels within the radius on that line, per colour channel.
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so edge pixels average fewer neighbours.
                // count is always at least 1.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps the alpha from being sign-extended.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return out;
    }

    /**
     * Frees the bitmaps; the next draw makes new ones.
     */
    public void recycleBitmaps() {
        if (viewBitmap != null) {
            viewBitmap.recycle();
            viewBitmap = null;
        }
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
