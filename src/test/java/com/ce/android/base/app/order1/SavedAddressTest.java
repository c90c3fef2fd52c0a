package com.ce.android.base.app.order1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import com.ce.android.base.app.fragment.AddNewAddressFragment;
import com.ce.sdk.domain.Address;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saved delivery addresses managed in the address dialog (which no screen of the app opens yet,
 * so the test opens it over the order tabs, with the user's saved list as its owner would).
 */
public class SavedAddressTest extends OrderingTestSupport {

    private int updates;

    @Test
    public void editDeleteAndAddASavedAddress() {
        openOrderTabs();
        Address home = new Address();
        home.setAddressId("addr-1");
        home.setAddressAlias("Home");
        home.setStreet1("100 Summer St");
        List<Address> saved = new ArrayList<>(Collections.singletonList(home));

        // Editing with a new place keeps the entry's id: deleting it by that id works after.
        showDialog(saved, true);
        app.type("address_alias", "Work");
        app.tap("enter_address");
        pickPlace("Federal", FEDERAL_ST);
        app.tap("btn_done");
        showDialog(saved, true);
        app.tap("btn_delete");

        showDialog(null, false);
        app.type("address_alias", "Office");
        app.tap("enter_address");
        pickPlace("Federal", FEDERAL_ST);
        app.tap("btn_done");

        assertEquals(3, updates);
        app.tap("orders_tab_delivery");
        Spinner addresses = (Spinner) app.find("my_addresses_spinner");
        assertEquals(2, addresses.getCount());
        assertEquals("Office", addresses.getItemAtPosition(1));
    }

    private void showDialog(List<Address> addresses, boolean existing) {
        Activity activity = app.current();
        AddNewAddressFragment.getInstance(activity, addresses, 0, existing, existing, new AddNewAddressFragment.DismissListener() {
            @Override
            public void onDismiss() {
                updates++;
            }
        }).show(activity.getFragmentManager(), AddNewAddressFragment.TAG);
        app.settle();
    }
}
