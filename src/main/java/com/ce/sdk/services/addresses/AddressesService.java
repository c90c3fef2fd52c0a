package com.ce.sdk.services.addresses;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.addresses.AddressesIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * AddressesService
 * <p/>
 * This service is used to get and manage the address list of the SDK instance initiated client.
 *
 * @see AddressesIntentService
 * @see AddressesListener
 * @see IncentivioException
 */
public class AddressesService extends Service {

    /**
     * Receives get-list results. getAddressList() checks that it is non-null before any request is
     * sent.
     */
    private AddressesListener addressesListener;
    /**
     * Receives add, edit and delete results. Each action method checks that it is non-null before
     * sending.
     */
    private AddressActionsListener addressActionsListener;
    private LocalBinder<? extends Service> binder;
    private int pendingRequests;

    /**
     * One receiver serves all four actions. It is registered per request with a filter for that
     * action, and it unregisters itself once every request sent has had its reply, so a second
     * request sent before the first reply shares the same registration.
     */
    private BroadcastReceiver addressesBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();

            // A broadcast with no action is not passed to either listener, but it still
            // unregisters the receiver below.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // These action strings must match the request_tag values sent to
                    // AddressesIntentService.
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list":
                        if (data != null) {
                            AddressListResponse addressListResponse = (AddressListResponse) data.get("address_list_response");
                            // A present response means success and is checked before the error
                            // flag. Code 1004 wraps the server's own code and message. Code 1003
                            // means no usable response arrived.
                            if (addressListResponse != null) {
                                addressesListener.onAddressListServiceSuccess(addressListResponse);
                            } else if (data.containsKey("is_error") && data.getBoolean("is_error")) {
                                if (data.containsKey("incentivio_code")) {
                                    addressesListener.onAddressListError(new IncentivioException(1004,
                                            data.getString("incentivio_code"),
                                            data.getString("incentivio_message")));
                                } else {
                                    addressesListener.onAddressListError(new IncentivioException(1003, "No Address Response", "Address Response is not available."));
                                }
                            } else {
                                addressesListener.onAddressListError(new IncentivioException(1003, "Empty Response", "Address response is empty."));
                            }
                        } else {
                            addressesListener.onAddressListError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                        }
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address":
                        if (data != null) {
                            // Success is signalled by a boolean flag, which defaults to false when
                            // absent, so a missing flag falls through to the error checks.
                            if (data.getBoolean("address_response_add", false)) {
                                addressActionsListener.onAddAddressSuccess();
                            } else if (data.containsKey("is_error") && data.getBoolean("is_error")) {
                                if (data.containsKey("incentivio_code")) {
                                    addressActionsListener.onAddAddressError(new IncentivioException(1004,
                                            data.getString("incentivio_code"),
                                            data.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onAddAddressError(new IncentivioException(1003, "No add Address Response", "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onAddAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                            }
                        } else {
                            addressActionsListener.onAddAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                        }
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address":
                        if (data != null) {
                            // Same success, error and empty handling as for add, keyed on the edit
                            // flag.
                            if (data.getBoolean("address_response_edit", false)) {
                                addressActionsListener.onEditAddressSuccess();
                            } else if (data.containsKey("is_error") && data.getBoolean("is_error")) {
                                if (data.containsKey("incentivio_code")) {
                                    addressActionsListener.onEditAddressError(new IncentivioException(1004,
                                            data.getString("incentivio_code"),
                                            data.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onEditAddressError(new IncentivioException(1003, "No edit Address Response", "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onEditAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                            }
                        } else {
                            addressActionsListener.onEditAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                        }
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address":
                        if (data != null) {
                            // Same success, error and empty handling as for add, keyed on the
                            // delete flag.
                            if (data.getBoolean("address_response_delete", false)) {
                                addressActionsListener.onDeleteAddressSuccess();
                            } else if (data.containsKey("is_error") && data.getBoolean("is_error")) {
                                if (data.containsKey("incentivio_code")) {
                                    addressActionsListener.onDeleteAddressError(new IncentivioException(1004,
                                            data.getString("incentivio_code"),
                                            data.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onDeleteAddressError(new IncentivioException(1003, "No delete Address Response", "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onDeleteAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                            }
                        } else {
                            addressActionsListener.onDeleteAddressError(new IncentivioException(1003, "Empty Response", "Server response is empty."));
                        }
                        break;
                }
            }
            // unregister the broadcast receiver once no request is waiting for a reply.
            if (--pendingRequests <= 0) {
                pendingRequests = 0;
                LocalBroadcastManager.getInstance(AddressesService.this).unregisterReceiver(addressesBroadcastReceiver);
            }
        }
    };


    /**
     * The binder is created once per service instance and is returned to every client that binds.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the addresses listener.
     *
     * @param addressesListener a listener to listen for address service responses.
     */
    public void setAddressesListener(AddressesListener addressesListener) {
        this.addressesListener = addressesListener;
    }

    /**
     * Sets the addressActionsListener
     *
     * @param addressActionsListener an action listener to listen for address service action responses.
     */
    public void setAddressActionsListener(AddressActionsListener addressActionsListener) {
        this.addressActionsListener = addressActionsListener;
    }


    /**
     * Call to get the address list associated with the SDK instance initiated client.
     *
     * @throws IncentivioException Exception is thrown when the addresses listener is not set.
     */
    public void getAddressList() throws IncentivioException {

        // Failing here, with code 1002, keeps the receiver from later calling a null listener when
        // the response arrives.
        if (this.addressesListener == null) {
            throw new IncentivioException(1002, "AddressesListener is null", "addressesListener is not set.");
        }

        // Register a broadcast receiver to return the get address list response to this service.
        pendingRequests++;
        LocalBroadcastManager.getInstance(this).registerReceiver(addressesBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list"));

        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list");
        startService(intent);
    }


    /**
     * Call to add a new address for the SDK instance initiated client.
     *
     * @param address A new Address object to be added.
     * @throws IncentivioException Exception is thrown when the address actions listener is not set.
     */
    public void addNewAddress(Address address) throws IncentivioException {

        // Add, edit and delete all report to addressActionsListener, so it must be set before any
        // of them is called.
        if (this.addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        // create the address request object to send to the API
        List<Address> addresses = new ArrayList<>();
        // The request is built from a list, so a single address is wrapped as a one-element list
        // together with the current client id.
        addresses.add(address);
        AddEditAddressRequest addEditRequest = new AddEditAddressRequest(SDKContext.getContextInstance().getClientId(), addresses);

        // Register a broadcast receiver to return the address action responses to this service.
        pendingRequests++;
        LocalBroadcastManager.getInstance(this).registerReceiver(addressesBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.new_address"));

        // Start the address service.
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address");
        intent.putExtra("address_request", addEditRequest);
        startService(intent);
    }


    /**
     * Call to edit addresses for the SDK instance initiated client.
     *
     * @param addresses A list of edited address objects.
     * @throws IncentivioException Exception is thrown when the address actions listener is not set.
     */
    public void editAddress(List<Address> addresses) throws IncentivioException {

        if (this.addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        // Create the add/edit request for Server request
        AddEditAddressRequest editRequest = new AddEditAddressRequest(SDKContext.getContextInstance().getClientId(), addresses);

        // Register a broadcast receiver to return the address action responses to this service.
        pendingRequests++;
        LocalBroadcastManager.getInstance(this).registerReceiver(addressesBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address"));

        // Start the address service.
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address");
        intent.putExtra("address_request", editRequest);
        startService(intent);
    }


    /**
     * Call to delete addresses for the SDK instance initiated client.
     *
     * @param addressId An ID of the address to delete.
     * @throws IncentivioException Exception is thrown when the address actions listener is not set.
     */
    public void deleteAddress(String addressId) throws IncentivioException {

        if (this.addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        // Register a broadcast receiver to return the address action responses to this service.
        pendingRequests++;
        LocalBroadcastManager.getInstance(this).registerReceiver(addressesBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address"));

        // Start the address service.
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address");
        // Delete sends only the id and does not build an AddEditAddressRequest.
        intent.putExtra("address_id", addressId);
        startService(intent);
    }
}
