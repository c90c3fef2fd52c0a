package com.ce.android.base.app.payment;

import static org.junit.Assert.assertEquals;

import com.braintreepayments.api.dropin.DropInActivity;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.OrderPaymentActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.WalletConstants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the payment tests share: a fresh order state and unpaid payment stand-ins, another brand
 * of the app (its card provider and Google Pay setting), the way from the store list to a cart
 * with items, and the checkout from the cart.
 */
abstract class PaymentTestSupport extends AppTestSupport {

    /**
     * Backend id of the store whose payment attributes tests set, as SavedCardTest does before
     * opening the cart.
     */
    static final String STORE = "store-downtown";

    /**
     * The shipped brand with its own card provider, and Google Pay through a gateway.
     */
    protected static class Brand extends BaseOrderBrandProperties {
        /**
         * Not final, so a test can switch the provider before checkout; it stays Braintree unless
         * changed.
         */
        PaymentMethod paymentMethod = PaymentMethod.BRAINTREE;

        Brand() {
            super(RuntimeEnvironment.getApplication());
            // Building a Brand installs it app-wide, so the new one made for each test replaces
            // the last.
            IncentivioAplication.getIncentivioAplicationInstance().setBrand(this);
        }

        @Override
        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        @Override
        public GooglePay getGooglePayEnvironment() {
            // Google Pay in the wallet's test environment, through the "spreedly" gateway.
            return new GooglePay(WalletConstants.ENVIRONMENT_TEST, "spreedly", "demo-merchant");
        }
    }

    protected Brand brand;

    @Before
    public void setUpPayment() throws Exception {
        // The stand-ins' settings are app-wide: each test starts without them (the order state and
        // the local broadcasts are forgotten by TestBaseOrderApplication).
        brand = new Brand();
        // No drop-in nonce is queued; a test that pays by drop-in has to set one.
        DropInActivity.setNextNonce(null);
        // Google Pay reports not ready unless a test turns it on.
        PaymentsClient.setReadyToPay(false);
        PaymentsClient.setNextPaymentData(null);
    }

    /**
     * Signs in, starts a pickup order at the nearest store (Downtown Crossing) and puts the items
     * (by title, from the group) in the cart, which is then shown.
     */
    void openCart(String group, String... items) {
        launchSignedIn();
        openStoreMenu("Downtown Crossing");
        app.tap("pickupTime");
        // The first offered time slot.
        app.pick(timeSlot(0).itemTitle);
        app.tap("order_pickup_continue_button");
        app.pick("Menu");
        for (String item : items) {
            app.pick(group);
            app.pick(item);
            app.tap("add_order_button");
            // Adding an item can leave screens open; back out to the group list so the next item
            // starts from there.
            while (!(app.current() instanceof GroupListingActivity)) {
                app.back();
            }
        }
        app.tap("check_out_layout");
        // The screen dump is the failure message.
        assertEquals(app.screen(), ViewOrderCart.class, app.current().getClass());
    }

    /**
     * Checks out from the cart: the payment screen gets the user's details and gift card and
     * shows its payment choice.
     */
    void checkout() {
        app.tap("check_out_layout");
    }

    /**
     * True only while the payment screen is on top.
     */
    boolean isPaying() {
        return app.current() instanceof OrderPaymentActivity;
    }
}
