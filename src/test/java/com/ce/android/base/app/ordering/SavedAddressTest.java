package com.ce.android.base.app.ordering;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

/**
 * Saved delivery addresses managed from the delivery tab, through the address dialog.
 */
public class SavedAddressTest extends OrderingTestSupport {

    @Test
    public void editDeleteAndAddASavedAddress() {
        openOrderTabs();
        app.tap("orders_tab_delivery");
        // Position 0 is not a saved address: deleting the only one hides the spinner, and adding
        // one makes the count 2.
        Spinner addresses = (Spinner) app.find("my_addresses_spinner");

        // Editing with a new place keeps the entry's id: deleting it by that id works after.
        addresses.setSelection(1);
        // Lets the selection listener run before the manage button reads the chosen entry.
        app.settle();
        app.tap("manage_saved_address");
        app.type("address_alias", "Work");
        app.tap("enter_address");
        pickPlace("Federal", FEDERAL_ST);
        app.tap("btn_done");
        assertEquals("Work", addresses.getItemAtPosition(1));

        addresses.setSelection(1);
        app.settle();
        app.tap("manage_saved_address");
        app.tap("btn_delete");
        assertEquals(View.GONE, addresses.getVisibility());

        app.tap("manage_saved_address");
        app.type("address_alias", "Office");
        app.tap("enter_address");
        pickPlace("Federal", FEDERAL_ST);
        app.tap("btn_done");
        assertEquals(2, addresses.getCount());
        assertEquals("Office", addresses.getItemAtPosition(1));
    }
}
