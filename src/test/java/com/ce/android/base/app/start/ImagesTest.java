package com.ce.android.base.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.host.AppTestSupport;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The menu's images: a list image fetched again once the backend's copy has a new
 * Last-Modified, and an animated GIF shown by an item's image slider.
 */
public class ImagesTest extends AppTestSupport {

    private static final String SALAD_BOX = "Salad Box (10)";

    /**
     * Opens the catering items of Downtown Crossing for a pickup order.
     */
    private void openCatering() {
        launchSignedIn();
        openStoreMenu("Downtown Crossing");
        // Continues with whatever time the pickup tab preselects.
        app.tap("order_pickup_continue_button");
        app.pick("Catering");
        aLittleLater();
    }

    private void aLittleLater() {
        // Two seconds of main-looper time let delayed posts run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
    }

    /**
     * The picture that the row of the item shows once the image loader's threads have set one
     * of the given shape (wider than tall, or not).
     */
    private Bitmap shownImage(String item, boolean landscape) throws InterruptedException {
        Bitmap bitmap = null;
        // Up to 1000 passes of 10 ms, about 10 seconds, because the loader sets the picture from
        // its own threads.
        for (int i = 0; i < 1000; i++) {
            RecyclerView list = (RecyclerView) app.find("group_items_recycler_view");
            for (int row = 0; row < list.getChildCount(); row++) {
                View view = list.getChildAt(row);
                TextView title = (TextView) view.findViewById(R.id.group_item_title_text_view);
                ImageView image = (ImageView) view.findViewById(R.id.group_item_image_view);
                if (title != null && item.equals(title.getText().toString()) && image.getDrawable() instanceof BitmapDrawable) {
                    // A later matching row overwrites an earlier one, and the last picture found
                    // is kept across passes.
                    bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                }
            }
            // Reads as (width > height) == landscape, so a square picture counts as not landscape.
            if (bitmap != null && bitmap.getWidth() > bitmap.getHeight() == landscape) {
                return bitmap;
            }
            Thread.sleep(10);
            app.settle();
        }
        fail(item + " shows " + (bitmap == null ? "no picture" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        // Never reached after fail(), but the method must still return a value.
        return null;
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image; only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void aListImageIsFetchedAgainWhenItsLastModifiedChanges() throws Exception {
        openCatering();
        shownImage(SALAD_BOX, true);

        // the brand uploads a new picture, taller than wide
        backend.replaceImage("salad-box.png", png(32, 48));
        // Leaving and reopening the group makes the list load its images again.
        app.back();
        app.pick("Catering");
        aLittleLater();
        // 32x48 is taller than wide, so the shown picture is the new copy, not the first one.
        shownImage(SALAD_BOX, false);
    }

    @Test
    public void anAnimatedGifIsShownByTheItemsImageSlider() {
        openCatering();
        app.pick(SALAD_BOX);
        // the laid out slide asks for its image, and shows it a moment after it arrives
        aLittleLater();
        aLittleLater();
        ImageView slide = (ImageView) app.find("product_image_gif");
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals(View.GONE, app.find("product_image").getVisibility());
        // the host has no GIF decoder: the player shows the GIF's first frame
        Bitmap frame = ((BitmapDrawable) slide.getDrawable()).getBitmap();
        assertTrue(frame.getWidth() + "x" + frame.getHeight(), frame.getWidth() == 64 && frame.getHeight() == 48);
    }
}
