package com.ce.sdk.services.addresses;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of AddressesService.addNewAddress, editAddress and deleteAddress.
 */
public interface AddressActionsListener {

    /**
     * Called once the new address is saved.
     */
    void onAddAddressSuccess();

    /**
     * Called when the new address could not be saved.
     */
    void onAddAddressError(IncentivioException incentivioException);

    /**
     * Called once the edited addresses are saved.
     */
    void onEditAddressSuccess();

    /**
     * Called when the edited addresses could not be saved.
     */
    void onEditAddressError(IncentivioException incentivioException);

    /**
     * Called once the address is deleted.
     */
    void onDeleteAddressSuccess();

    /**
     * Called when the address could not be deleted.
     */
    void onDeleteAddressError(IncentivioException incentivioException);
}
