/*
 * Runs delivery-address requests on the IntentService worker thread and reports each result back
 * as a local broadcast. The REQUEST_TAG extra selects one of four branches: list, add, edit or
 * delete. Each branch gets an authenticated RestTemplate from RestTemplateFactory and calls a URL
 * built on the SDKContext base URL, sending the client id in a CLIENTID header. It then broadcasts
 * an intent whose action equals the tag. Success puts a payload under that operation's key; any
 * failure instead sets "is_error", "incentivio_code" and "incentivio_message".
 */
package com.ce.sdk.core.services.addresses;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service that handles calls related to incentivio Addresses.
 */
public class AddressesIntentService extends IntentService {

    /**
     * These four strings serve both as the REQUEST_TAG values callers send and as the actions of
     * the reply broadcasts, so changing one changes both sides; incoming tags are compared
     * ignoring case.
     */
    public static final String BROADCAST_ACTION_GET_ADDRESSES = "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list";
    public static final String BROADCAST_ACTION_ADD_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address";
    public static final String BROADCAST_ACTION_EDIT_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address";
    public static final String BROADCAST_ACTION_DELETE_ADDRESS = "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address";
    /**
     * Keys of the reply extras: the list branch stores the response object, and add, edit and
     * delete store a boolean true only on success.
     */
    public static final String ADDRESS_RESPONSE_KEY = "address_list_response";
    public static final String ADDRESS_RESPONSE_KEY_ADD = "address_response_add";
    public static final String ADDRESS_RESPONSE_KEY_EDIT = "address_response_edit";
    public static final String ADDRESS_RESPONSE_KEY_DELETE = "address_response_delete";
    /**
     * Keys read from the incoming intent: the add/edit request parcel and the address id used for
     * delete.
     */
    public static final String EXTRA_ADDRESS_REQUEST = "address_request";
    public static final String EXTRA_ADDRESS_ID = "address_id";
    public static final String REQUEST_TAG = "request_tag";

    private static final String TAG = "AddressesIntentService";

    /**
     * IntentService requires a name, which it uses for its worker thread; the simple class name is
     * passed here.
     */
    public AddressesIntentService() {
        super(AddressesIntentService.class.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.v(TAG, "Address Intent Service Started");
        // The tag starts as an empty string so the equalsIgnoreCase checks below never run on
        // null. With a null intent or no tag, no branch matches and no broadcast is sent.
        String tag = "";

        if (null != intent && intent.getStringExtra(REQUEST_TAG) != null) {
            tag = intent.getStringExtra(REQUEST_TAG);
        }

        // A branch can only match after a non-empty tag was read from a non-null intent, so the
        // intent dereferences inside the branches run on a real intent.
        if (tag.equalsIgnoreCase(BROADCAST_ACTION_GET_ADDRESSES)) {
            Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_GET_ADDRESSES);
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // RestTemplate fills {clientid} from uriParams, so a client id of "abc" yields
            // ".../deliveryaddresses?clientId=abc". The same id is also sent in the CLIENTID
            // header.
            String url = SDKContext.getContextInstance().getBaseUrl()
                    + "/incentivio-mobile-api/deliveryaddresses?clientId={clientid}";
            Map<String, String> uriParams = new HashMap<>();
            uriParams.put("clientid", SDKContext.getContextInstance().getClientId());
            AddressListResponse addressListResponse;

            try {
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                // A GET has no body, so the entity only carries the Accept and CLIENTID headers.
                HttpEntity<?> entity = new HttpEntity<Object>(null, headers);

                // exchange maps the response body onto AddressListResponse. The catch blocks below
                // split failures into IncentivioRestClientException, which carries an HTTP status
                // plus a service code and message, and any other exception.
                ResponseEntity<AddressListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, entity, AddressListResponse.class, uriParams);

                Log.d(TAG, "Address response entity : " + responseEntity);
                addressListResponse = responseEntity.getBody();
                Log.d(TAG, "Address response : " + addressListResponse);
                // If the response has no body, getBody returns null and a null extra is stored, so
                // receivers cannot rely on the extra being present just because is_error is
                // absent.
                broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY, addressListResponse);
            } catch (IncentivioRestClientException ex) {
                Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                // This is the error convention every branch uses: a true is_error flag plus the
                // service's own code and message from the exception.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            } catch (Exception ex) {
                // ex.getMessage() can be null, and Log.d throws on a null message, so it is passed
                // through String.valueOf.
                Log.d(TAG, String.valueOf(ex.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                // For unexpected exceptions the code is the fixed text "Exception Occurred.", and
                // the message may be null.
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }

            // Each matched branch sends exactly one broadcast, on success or failure. It goes
            // through LocalBroadcastManager, so only receivers registered in this app's process
            // get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } else if (tag.equalsIgnoreCase(BROADCAST_ACTION_ADD_ADDRESS)) {
            Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_ADD_ADDRESS);
            // A missing request parcel skips the network call entirely and reports "Empty
            // Request." instead.
            AddEditAddressRequest request = intent.getParcelableExtra(EXTRA_ADDRESS_REQUEST);

            if (request != null) {
                RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

                // Add sends a single address with PUT; RestTemplate's message converters serialize
                // the request object as the body.
                String url = SDKContext.getContextInstance().getBaseUrl() +
                        "/incentivio-mobile-api/save/singledeliveryaddress";

                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                    HttpEntity<?> entity = new HttpEntity<Object>(request, headers);

                    // The reply is read as a String only to complete the call. Reaching the next
                    // lines without an exception is what counts as success.
                    ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, entity, String.class);

                    Log.d(TAG, "Add Address response entity : " + responseEntity);
                    responseEntity.getBody();
                    // Success is reported as a boolean, not as the server's reply text.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_ADD, true);
                } catch (IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } else if (tag.equalsIgnoreCase(BROADCAST_ACTION_EDIT_ADDRESS)) {
            Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_EDIT_ADDRESS);
            // Edit takes the same AddEditAddressRequest extra as add but PUTs it to the
            // multiple-addresses endpoint.
            AddEditAddressRequest request = intent.getParcelableExtra(EXTRA_ADDRESS_REQUEST);

            if (request != null) {
                RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

                String url = SDKContext.getContextInstance().getBaseUrl() +
                        "/incentivio-mobile-api/save/multipledeliveryaddresses";

                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                    HttpEntity<?> entity = new HttpEntity<Object>(request, headers);

                    ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, entity, String.class);

                    Log.d(TAG, "Add Address response entity : " + responseEntity);
                    responseEntity.getBody();
                    // As with add, only a true flag is broadcast and the reply body is dropped.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_EDIT, true);
                } catch (IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } else if (tag.equalsIgnoreCase(BROADCAST_ACTION_DELETE_ADDRESS)) {
            Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_DELETE_ADDRESS);
            // Delete needs only the address id string; a null id reports "Empty Request." without
            // calling the server.
            String addressId = intent.getStringExtra(EXTRA_ADDRESS_ID);

            if (addressId != null) {
                RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

                String url = SDKContext.getContextInstance().getBaseUrl() +
                        "/incentivio-mobile-api/deliveryaddresses/{deliveryaddressid}";
                Map<String, String> uriVariables = new HashMap<>();
                // RestTemplate fills {deliveryaddressid} from this map, so an id of "42" yields
                // ".../deliveryaddresses/42".
                uriVariables.put("deliveryaddressid", addressId);
                try {
                    HttpHeaders headers = new HttpHeaders();
                    headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                    headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                    // DELETE is sent with headers only and no body.
                    HttpEntity<?> entity = new HttpEntity<Object>(null, headers);

                    ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class, uriVariables);

                    Log.d(TAG, "Add Address response entity : " + responseEntity);
                    responseEntity.getBody();
                    // Success again is a bare true under the delete key.
                    broadcastIntent.putExtra(ADDRESS_RESPONSE_KEY_DELETE, true);
                } catch (IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Add Address Request is Empty");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }
}
