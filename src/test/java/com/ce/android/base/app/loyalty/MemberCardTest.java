/*
 * Tests the member card screen in a brand whose card ID can be edited. The test reads the shown QR
 * code back by decoding the image view's bitmap with ZXing, as a scanner would. Saving an edited
 * ID completes on a background thread, so waitForCard polls through waitUntil until both the ID
 * text and the QR image are present. The other tests cover a freshly signed-up account that has no
 * ID and an ID that the server refuses.
 */
package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ce.android.base.app.util.brand.IBrandProperties;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The member card shows the loyalty ID as a QR code; an edited ID is saved and shown.
 */
public class MemberCardTest extends LoyaltyTestSupport {

    /**
     * Reads the QR code the card shows, as a scanner at the till would.
     */
    private String shownCode() throws Exception {
        // The cast assumes the card put a BitmapDrawable in the view; any other drawable type
        // throws ClassCastException and fails the test.
        Drawable drawable = ((ImageView) app.find("fragment_loyalty_card_display_car_qr_code_image")).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // getPixels fills ARGB ints row by row with the stride equal to the width, which is the
        // layout RGBLuminanceSource expects; HybridBinarizer then turns them into black and white
        // for QRCodeReader, whose decode throws if it finds no code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private void waitForCard(String loyaltyId) throws InterruptedException {
        // Both conditions are checked because the ID text and the QR image can appear at different
        // moments; waitUntil keeps settling for up to 60 seconds before it asserts.
        waitUntil(() -> loyaltyId.equals(text("fragment_loyalty_card_display_barcode_id"))
                && ((ImageView) app.find("fragment_loyalty_card_display_car_qr_code_image")).getDrawable() != null);
    }

    @Test
    public void loyaltyIdIsShownAsAQrCodeAndAnEditedIdIsSaved() throws Exception {
        // The Brand constructor registers the brand with the application, so its fields are set
        // before launch and the screens read these values when they open.
        Brand brand = new Brand();
        brand.memberCardMode = IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID;
        brand.format = BarcodeFormat.QR_CODE;
        // commit writes the flag synchronously, so it is stored before launchSignedIn starts the
        // app and the member card screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("is_already_entered_loyalty_id", true).commit();
        launchSignedIn();
        open("Member Card");
        waitForCard("LOY-100200");
        assertEquals("LOY-100200", shownCode());

        app.tap("fragment_loyalty_card_display_card_edit_button");
        // The edit field opens prefilled with the ID the card currently shows.
        assertEquals("LOY-100200", text("fragment_loyalty_card_enter_card_edit_text"));
        app.type("fragment_loyalty_card_enter_card_edit_text", "LOY-777").tap("saveButton");
        // shown once the backend has saved it
        waitForCard("LOY-777");
        assertEquals("LOY-777", shownCode());
    }

    @Test
    public void aNewMemberWithoutALoyaltyIdIsNotLeftWaiting() {
        launch();
        // The test signs up through the screens instead of calling launchSignedIn, so the account
        // it creates has no loyalty ID yet.
        app.tap("sign_in_link_to_sign_up").type("firstName", "Sam").type("lastName", "New")
                .type("email", "sam@example.com").type("password", "Secret12").type("confirmPassword", "Secret12")
                .type("dob", "04-12-1990").tap("termsAndCondition").tap("sighUpButton");
        app.type("sign_in_password", "Secret12").tap("sign_in_button");
        // the shipped brand's card has no edit button, and the new account has no loyalty id yet
        open("Member Card");
        assertFalse(app.screen(), app.screen().contains("Please wait"));
    }

    @Test
    public void aLoyaltyIdTheServerRefusesIsReported() throws Exception {
        // The brand object is not kept because its constructor has already registered it, so
        // setting the field on the temporary still takes effect.
        new Brand().memberCardMode = IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID;
        launchSignedIn();
        open("Member Card");
        // An ID with a space in it is one the backend refuses, and the screen is expected to offer
        // Retry.
        app.type("fragment_loyalty_card_enter_card_edit_text", "a b").tap("saveButton");
        assertTrue(app.screen(), app.screen().contains("Retry"));
    }
}
