package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;

import org.junit.Test;

public class AddressesServicesTest extends SdkServiceTestSupport {

    @Test
    public void savedAddressesAreAddedListedAndDeleted() throws Exception {
        signIn();
        AddressesService service = bind(AddressesService.class);
        service.setAddressActionsListener(listener(AddressActionsListener.class));
        Address address = new Address();
        address.setStreet1("1 Main St");
        service.addNewAddress(address);
        answer("onAddAddressSuccess");

        service.setAddressesListener(listener(AddressesListener.class));
        service.getAddressList();
        AddressListResponse list = answer("onAddressListServiceSuccess");
        assertEquals("1 Main St", list.getDeliveryAddressList().get(1).getStreet1());

        service.deleteAddress("addr-none");
        assertError("onDeleteAddressError", "ADDRESS_NOT_FOUND");
    }
}
