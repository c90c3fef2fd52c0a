package com.ce.android.base.app.cart;

import static org.junit.Assert.assertEquals;

import com.xw.repo.BubbleSeekBar;

import org.junit.Test;

/**
 * Offers on an order: "Not now" applies nothing, an offer is applied and removed, and points
 * are spent with the slider, also after an offer brought the total to 0.
 */
public class OrderOffersTest extends CartTestSupport {

    @Test
    public void notNowAppliesNothingAndAnOfferIsAppliedAndRemoved() {
        // Too few points for the points offer: the percentage offer comes first.
        backend.addPoints(USER, -1200, "REDEEMED", "Points reward");
        // -1200 points leaves too few for the points offer, so two offers are counted and the
        // percentage one is listed first.
        openMenu();
        addItem("Burgers", "Classic Burger");
        app.tap("check_out_layout");
        assertEquals("2", text("available_offers_count_text"));

        // Nothing chosen: "Not now" is the choice.
        app.tap("apply_offers").tap("apply_order_offer_dialog_done_button");
        assertNotShown("Offer savings");
        // With no offer, the total is the $8.99 burger plus $0.72 tax, $9.71.
        assertEquals("$9.71", text("custom_checkout_layout_total_value_text_view"));

        app.tap("apply_offers");
        pickInList("apply_order_offer_list", "10% off your order");
        app.tap("apply_order_offer_dialog_done_button");
        // 10% of $8.99 rounds to $0.90. Tax is worked out on the discounted $8.09, giving $0.65
        // and a total of $8.74.
        assertEquals("-$0.90", text("val_offer_savings"));
        assertEquals("Change offer", text("apply_offers"));
        assertEquals("$8.74", text("custom_checkout_layout_total_value_text_view"));

        app.tap("apply_offers");
        pickInList("apply_order_offer_list", "Not now");
        app.tap("apply_order_offer_dialog_done_button");
        assertNotShown("Offer savings");
        // Picking "Not now" removes the offer, puts the button label back and restores $9.71.
        assertEquals("Apply offers", text("apply_offers"));
        assertEquals("$9.71", text("custom_checkout_layout_total_value_text_view"));
    }

    @Test
    public void pointsAreSpentWithTheSliderAfterAnOfferMadeTheOrderFree() {
        openMenu();
        addItem("Desserts", "Chocolate Chip Cookie");
        app.tap("check_out_layout");
        app.tap("apply_offers");
        pickInList("apply_order_offer_list", "Free cookie");
        app.tap("apply_order_offer_dialog_done_button");
        assertEquals("$0.00", text("custom_checkout_layout_total_value_text_view"));

        // The points offer still counts the subtotal before the discount.
        app.tap("apply_offers");
        // The slider is set directly to 100 points, and the dialog shows 100 points as 1.00 saved.
        pickInList("apply_order_offer_list", "Redeem points");
        ((BubbleSeekBar) app.find("points_bar")).setProgress(100);
        app.settle();
        assertEquals("100 points used", text("points_used"));
        assertEquals("1.00 saved", text("amount_saved"));
        app.tap("apply_order_offer_dialog_done_button");
        assertEquals("Redeem points", text("tv_order_discounts_title"));
        assertEquals("-$1.00", text("val_offer_savings"));
        // The title and savings now come from the points offer, and the total is no longer $0.00.
        assertEquals("$1.07", text("custom_checkout_layout_total_value_text_view"));
    }
}
