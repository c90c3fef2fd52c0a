package com.ce.android.base.app.loyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.widget.ListView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps that the loyalty tests share: another brand of the app (for the loyalty and member card
 * modes the shipped brand leaves off), opening a drawer entry, reading texts and list rows, handing
 * the shown scanner a decoded code as its decoder would (Robolectric's camera gives no frames), and
 * waiting for work that ends on a background thread.
 */
abstract class LoyaltyTestSupport extends AppTestSupport {

    /**
     * Another brand of this app: the shipped one with its own loyalty mode, member card mode, code
     * format, loyalty popup day and redeem buttons.
     */
    protected static class Brand extends BaseOrderBrandProperties {
        LoyaltyMode loyaltyMode = LoyaltyMode.LOYALTY_MODE_POINT;
        MemberCardMode memberCardMode = MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT;
        BarcodeFormat format = BarcodeFormat.CODE_128;
        String popupDay;
        boolean redeemButtonEnabled;

        /**
         * Making a Brand installs it as the app's brand. Create it before launching.
         */
        Brand() {
            super(RuntimeEnvironment.getApplication());
            // The getters read the fields on each call, so a test may set them after construction.
            IncentivioAplication.getIncentivioAplicationInstance().setBrand(this);
        }

        @Override
        public LoyaltyMode getLoyaltyMode() {
            return loyaltyMode;
        }

        @Override
        public MemberCardMode getMemberCardMode() {
            return memberCardMode;
        }

        @Override
        public BarcodeFormat getLoyaltyIdDisplayFormat() {
            return format;
        }

        @Override
        public String loyaltyInfoPopupRequiredDay() {
            return popupDay;
        }

        @Override
        public boolean isRedeemButtonEnabled() {
            return redeemButtonEnabled;
        }
    }

    /**
     * Taps the drawer entry with this title, as a user does after opening the drawer.
     */
    protected void open(String title) {
        ListView drawer = (ListView) app.find("left_drawer");
        for (int i = 0; i < drawer.getCount(); i++) {
            // Matches on the item's string form, so the adapter's items must render as their
            // titles.
            if (title.equals(String.valueOf(drawer.getItemAtPosition(i)))) {
                // No view is passed; the click listener gets only the position and the id.
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /**
     * The rows of a list, without its footers, as the item objects of its adapter.
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> rows(String idName) {
        ListView list = (ListView) app.find(idName);
        List<T> rows = new ArrayList<>();
        // Footers take the last positions, so they are counted off the end.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add((T) list.getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * The fragment shown in the current screen's content frame.
     */
    protected Fragment shownFragment() {
        // The platform fragment manager, since the screens use android.app.Fragment.
        return app.current().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The user has let the app use the camera and the location, so the scanner opens the camera.
     */
    protected static void grantCameraAndLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Hands the shown scanner a code, as its decoder does with a decoded preview frame.
     */
    protected void scan(String code) throws ReflectiveOperationException {
        // The scanner keeps its callback in a private field, reached by reflection.
        Field callback = BarCodeScannerFragment.class.getDeclaredField("mCallBack");
        callback.setAccessible(true);
        ((BarCodeScannerFragment.IResultCallback) callback.get(shownFragment()))
                .result(new Result(code, null, null, BarcodeFormat.QR_CODE));
        app.settle();
    }

    /**
     * Settles until the condition holds, for steps that end on a background thread.
     */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 60000 ms, so a minute at most, polled every 25 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            // Settling after each sleep delivers what the background thread posted to the main
            // looper.
            app.settle();
        }
        // Checks once more, so a timeout fails with the screen as its message.
        assertTrue(app.screen(), condition.getAsBoolean());
    }
}
