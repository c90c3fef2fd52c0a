package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AddressesService.getAddressList.
 */
public interface AddressesListener {

    /**
     * Called with the client's saved delivery addresses.
     */
    void onAddressListServiceSuccess(AddressListResponse addressListResponse);

    /**
     * Called when the addresses could not be fetched.
     */
    void onAddressListError(IncentivioException incentivioException);
}
