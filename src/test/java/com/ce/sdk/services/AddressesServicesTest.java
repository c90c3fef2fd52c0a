/*
 * Signs in and binds the addresses service with a listener. Deleting an address ID the backend
 * does not know must end in onDeleteAddressError with ADDRESS_NOT_FOUND.
 */
package com.ce.sdk.services;

import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesService;

import org.junit.Test;

public class AddressesServicesTest extends SdkServiceTestSupport {

    @Test
    public void deletingAnUnknownAddressReachesTheErrorListener() throws Exception {
        signIn();
        AddressesService service = bind(AddressesService.class);
        service.setAddressActionsListener(listener(AddressActionsListener.class));
        service.deleteAddress("addr-none");
        assertError("onDeleteAddressError", "ADDRESS_NOT_FOUND");
    }
}
