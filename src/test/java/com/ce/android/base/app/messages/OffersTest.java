/*
 * Checks the offer tabs of the Messages section and the loyalty path into them. The first test
 * saves one new offer, which then appears on the saved tab. It then redeems that offer so it
 * leaves the saved tab, and deletes it from the expired tab, confirming each step's dialog. The
 * second test swaps in a brand whose redeem button is enabled, so the Loyalty screen's
 * redeem_punch button opens the Rewards list of loyalty offers.
 */
package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The offers: new, saved and expired lists; save, redeem and delete; the loyalty offers that
 * the redeem buttons of the loyalty screens open, redeemed by id.
 */
public class OffersTest extends MessagesTestSupport {

    @Test
    public void offersAreListedSavedRedeemedAndDeleted() {
        launchSignedIn();
        open("Messages").tap("messages_tab_new_offers");
        assertShown("$5 off $20");
        assertShown("Free cookie");
        // An expired offer is listed only under its own tab, not among the new ones.
        assertNotShown("Winter warmer");
        app.tap("messages_tab_expired_offers");
        assertShown("Winter warmer");

        app.tap("messages_tab_new_offers").pick("$5 off $20");
        assertEquals("Code: FIVEOFF", text("messages_detail_code"));
        app.tap("messages_detail_save");
        assertShown("The offer has been saved.");
        app.tap("custom_dialog_button_ok").tap("messages_tab_saved_offers");
        assertShown("$5 off $20");
        assertShown("10% off your order");

        app.pick("$5 off $20").tap("messages_detail_redeem");
        assertShown("The offer has been redeemed.");
        app.tap("custom_dialog_button_ok");
        // A redeemed offer leaves the saved tab; the expired tab is where it is then found for
        // deletion.
        assertNotShown("$5 off $20");
        app.tap("messages_tab_expired_offers").pick("$5 off $20").tap("messages_detail_delete");
        assertShown("The offer has been deleted.");
        app.tap("custom_dialog_button_ok");
        assertNotShown("$5 off $20");
        assertShown("Winter warmer");
    }

    @Test
    public void loyaltyOffersOpenFromTheRedeemButtonAndAreRedeemed() {
        // The brand is replaced before launchSignedIn, so the Loyalty screen is built with the
        // redeem button enabled.
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(new BaseOrderBrandProperties(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isRedeemButtonEnabled() {
                return true;
            }
        });
        launchSignedIn();
        open("Loyalty").tap("redeem_punch");
        assertEquals("Rewards", text("action_bar_title"));
        assertShown("10% off your order");
        // Only loyalty offers are listed here: the regular Free cookie offer is absent.
        assertNotShown("Free cookie");

        app.pick("10% off your order").tap("messages_detail_redeem");
        assertShown("The offer has been redeemed.");
        app.tap("custom_dialog_button_ok");
        // Redeeming the single listed loyalty offer leaves the list empty, which shows as its
        // empty-state text.
        assertShown("Nothing here yet.");
    }
}
