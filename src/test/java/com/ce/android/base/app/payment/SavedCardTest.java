/*
 * Runs a Spreedly brand through the saved-card cycle at checkout: the card screen starts empty, a
 * card added through the hosted form is listed and deleted, and a second added card then pays the
 * order. The form's page comes from the store's hostedPaymentPageHtml attribute on the test
 * backend. Cards reach the app through the form's JavaScript bridge, not typed fields.
 */
package com.ce.android.base.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.SpreedlyPaymentActivity;
import com.ce.android.base.app.util.brand.IBrandProperties.PaymentMethod;

import org.junit.Test;

import java.lang.reflect.Method;

/**
 * Saved cards of a Spreedly brand: a card added on Spreedly's form, listed, deleted, and a
 * saved card paying an order.
 */
public class SavedCardTest extends PaymentTestSupport {

    @Test
    public void aCardIsAddedListedDeletedAndPays() throws Exception {
        brand.paymentMethod = PaymentMethod.SPREEDLY;
        backend.setPaymentAttribute(STORE, "hostedPaymentPageHtml", "<html><body style=\"color:#333\">card form</body></html>");
        openCart("Drinks", "Fountain Soda");
        checkout();
        app.pick("Credit or debit card");
        assertEquals(app.screen(), CreditCardPaymentActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("No saved cards yet."));
        // The form data is name, month, year and token joined by &. It is listed as the name with
        // month and two-digit year: 12 and 2030 give 12/30, and 1 and 2032 give 01/32 below.
        addCardOnSpreedlyForm("Dana Demo&12&2030&tok_4111111111111111");
        assertTrue(app.screen(), app.screen().contains("Dana Demo 12/30"));
        app.tap("credit_card_item_delete").tap("custom_dialog_button_ok");
        assertTrue(app.screen(), app.screen().contains("No saved cards yet."));

        addCardOnSpreedlyForm("Dana Demo&1&2032&tok_5555555555554444");
        app.pick("Dana Demo 01/32");
        assertEquals(app.screen(), OrderConfirmationActivity.class, app.current().getClass());
    }

    /**
     * Opens Spreedly's form and hands its JS bridge the card, as the form's script does.
     */
    private void addCardOnSpreedlyForm(String formData) throws Exception {
        app.tap("add_credit_card_button");
        assertEquals(SpreedlyPaymentActivity.class, app.current().getClass());
        // The bridge is found on the WebView's shadow under the activity's JS object key. Its
        // textFromWeb is then called by reflection with setAccessible, as the page script would
        // call it, and settle lets the app finish before the return to the card list is checked.
        Object bridge = shadowOf((WebView) app.find("payment_web_view")).getJavascriptInterface(SpreedlyPaymentActivity.KEY_JS_OBJ);
        Method textFromWeb = bridge.getClass().getDeclaredMethod("textFromWeb", String.class);
        textFromWeb.setAccessible(true);
        textFromWeb.invoke(bridge, formData);
        app.settle();
        assertEquals(app.screen(), CreditCardPaymentActivity.class, app.current().getClass());
    }
}
