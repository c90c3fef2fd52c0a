/*
 * Exercises the user's gift card screens and paying with the gift card, asserting balances as the
 * screen shows them. The first card starts at $25.00. Switching to or adding the card ending 5678
 * shows $50.00, a $10 top-up shows $35.00, and a bought $25 e-gift card shows $25.00. Payments
 * take their nonce from DropInActivity.setNextNonce, which setUpPayment resets to null before
 * every test, so a test that pays must set it before the step that starts the payment.
 */
package com.ce.android.base.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.ce.android.base.app.activity.GiftCardConfirmationActivity;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;

import org.junit.Test;

/**
 * The user's gift card (balance, QR code, recheck), value added to it, an e-gift card
 * bought, an existing card added, and orders paid with the gift card.
 */
public class GiftCardTest extends PaymentTestSupport {

    @Test
    public void theGiftCardShowsItsBalanceAndQrCodeAndIsChanged() {
        launchSignedIn();
        openSection("Gift Card");
        assertEquals(app.screen(), GiftCardViewActivity.class, app.current().getClass());
        assertEquals("$25.00", text("tv_balance_value"));
        // The shown number is compared with its spaces removed, so the check holds however the
        // screen groups its digits.
        assertTrue(text("tv_card_no"), text("tv_card_no").replace(" ", "").equals("6006491000001234"));
        assertNotNull(((ImageView) app.find("iv_qr")).getDrawable());

        // A recheck with the card unchanged must leave the balance at $25.00.
        app.tap("btn_recheck");
        assertEquals("$25.00", text("tv_balance_value"));

        // Entering another card number replaces the shown card, and its $50.00 balance proves the
        // screen reloaded for the new card.
        app.tap("tv_change_text").type("credit_card_gift_card_number", "6006491000005678")
                .tap("credit_card_use_gift_card_button");
        assertEquals(app.screen(), GiftCardViewActivity.class, app.current().getClass());
        assertEquals("$50.00", text("tv_balance_value"));
    }

    @Test
    public void valueIsAddedToTheGiftCard() {
        launchSignedIn();
        openSection("Gift Card");
        app.tap("btn_add_value");
        // The nonce is set before the amount is picked, since that pick starts the payment that
        // takes it; $25.00 plus the $10 gives the $35.00 below.
        DropInActivity.setNextNonce("nonce-top-up");
        app.pick("$10");
        assertEquals(app.screen(), GiftCardViewActivity.class, app.current().getClass());
        assertEquals("$35.00", text("tv_balance_value"));
    }

    @Test
    public void aNewUserBuysAnEGiftCard() {
        // A freshly signed-up user has no card, so the section opens on the purchase screen rather
        // than the card view.
        signUpAndSignIn("gina@example.com");
        openSection("Gift Card");
        assertEquals(app.screen(), GiftCardPurchaseActivity.class, app.current().getClass());
        app.tap("btn_purchase");
        DropInActivity.setNextNonce("nonce-egift");
        app.pick("$25");
        assertEquals(app.screen(), GiftCardConfirmationActivity.class, app.current().getClass());

        app.tap("confirmation_done_button");
        assertEquals(app.screen(), GiftCardViewActivity.class, app.current().getClass());
        assertEquals("$25.00", text("tv_balance_value"));
    }

    @Test
    public void aNewUserAddsAnExistingCard() {
        signUpAndSignIn("gil@example.com");
        openSection("Gift Card");
        // A four-digit number is refused with an error on the field itself and the screen stays
        // put; the full number then passes.
        app.tap("btn_add_card").type("et_card_no", "1234").tap("done_button");
        assertEquals("Please enter a valid card number.", String.valueOf(((android.widget.TextView) app.find("et_card_no")).getError()));
        app.type("et_card_no", "6006491000005678").tap("done_button");
        assertEquals(app.screen(), GiftCardConfirmationActivity.class, app.current().getClass());

        app.tap("confirmation_done_button");
        assertEquals(app.screen(), GiftCardViewActivity.class, app.current().getClass());
        assertEquals("$50.00", text("tv_balance_value"));
    }

    @Test
    public void anOrderIsPaidWithTheGiftCard() {
        openCart("Drinks", "Fountain Soda");
        checkout();
        app.pick("Gift Card");
        assertTrue(app.screen(), app.screen().contains("Pay with your gift card?"));
        app.pick("Pay");
        assertEquals(app.screen(), OrderConfirmationActivity.class, app.current().getClass());
    }

    @Test
    public void anInsufficientBalanceOffersATopUpAndThenOtherOptions() {
        // Six shakes make an order the $25.00 card cannot cover, which brings up the
        // insufficient-funds dialog.
        openCart("Desserts", "Vanilla Shake", "Vanilla Shake", "Vanilla Shake", "Vanilla Shake", "Vanilla Shake",
                "Vanilla Shake");
        checkout();
        app.pick("Gift Card");
        assertTrue(app.screen(), app.screen().contains("Insufficient funds on your gift card"));
        app.pick("Top up gift card");

        // A top-up too small for the order: the gift card dialog comes back, and "other payment
        // options" then leads to the payment choice.
        DropInActivity.setNextNonce("nonce-top-up");
        app.type("gift_card_other_amount", "5").tap("gift_card_amount_done_button");
        assertTrue(app.screen(), app.screen().contains("Insufficient funds on your gift card"));
        app.pick("Other payment options");
        assertTrue(app.screen(), app.screen().contains("Choose a payment method"));
    }

    /**
     * Registers a new account with the given email and fixed other details, then signs in. The
     * terms box is checked through setChecked rather than tapped, and only the password is typed
     * on the sign-in screen.
     */
    private void signUpAndSignIn(String email) {
        launch();
        app.tap("sign_in_link_to_sign_up").type("firstName", "Gina").type("lastName", "New").type("email", email)
                .type("password", "Secret12").type("confirmPassword", "Secret12").type("dob", "04-12-1990")
                .type("fragment_sign_up_phone_number_masked_edit_text", "6175550144");
        ((CheckBox) app.find("termsAndCondition")).setChecked(true);
        app.tap("sighUpButton");
        app.type("sign_in_password", "Secret12").tap("sign_in_button");
    }
}
