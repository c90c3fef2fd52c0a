/*
 * Opens the external tab of Downtown Crossing's order tabs and checks that both partner names
 * appear as quoted text in the screen dump.
 */
package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The external delivery tab lists the partners' links.
 */
public class ExternalDeliveryTest extends OrderingTestSupport {

    @Test
    public void theExternalDeliveryTabListsThePartnerLinks() {
        openOrderTabs();
        app.tap("orders_tab_external");
        String screen = app.screen();
        assertTrue(screen, screen.contains("\"DoorStep\"") && screen.contains("\"QuickBite\""));
    }
}
