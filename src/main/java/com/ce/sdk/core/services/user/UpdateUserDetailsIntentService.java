/*
 * Updates the user's account details with an HTTP PUT of an UpdateUserDetailsRequest to the user
 * accounts path, then broadcasts the outcome locally under the broadcast_update_acc_details
 * action. Success is reported as an UpdateUserDetailsResponse under "user_management_response".
 * Failures set is_error together with incentivio_code and incentivio_message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.web.client.RestTemplate;

public class UpdateUserDetailsIntentService extends IntentService {

    /**
     * The Tag used for Debug logging.
     */
    private static final String TAG = UpdateUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * User accounts service path. This will be appended to the base url and the base API name.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";



    /**
     * The system creates the service through this no-argument constructor; its simple name labels
     * the worker thread.
     */
    public UpdateUserDetailsIntentService() {
        super(UpdateUserDetailsIntentService.class.getSimpleName());
    }

    public UpdateUserDetailsIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Log.d(TAG, "&&&&&&&&&& Update user management status update service started");

        // The request comes from the "userManagementRequestObject" extra, the same key the
        // image-update service reads, but with a different type.
        UpdateUserDetailsRequest updateUserDetailsRequest = intent.getParcelableExtra("userManagementRequestObject");

        Log.d(TAG, " Update user management status update request : " + updateUserDetailsRequest);

        Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details");

        try {

            Log.d(TAG, "Creating Rest template");
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String url = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() +
                    USER_SIGN_UP_URL;

            Log.d(TAG, "Update user management status update url : " + url);

            // put returns nothing, so the real status is never read; reaching the next line only
            // means no exception was thrown.
            restTemplate.put(url, updateUserDetailsRequest);

            // The status is fixed at 200 for any call that returned without throwing, whatever
            // code the server actually sent.
            UpdateUserDetailsResponse updateUserDetailsResponse = new UpdateUserDetailsResponse(200);

            resultIntent.putExtra("user_management_response", updateUserDetailsResponse);
        } catch (IncentivioRestClientException restClientException) {

            // SDK REST failures forward the server's code and message to the receiver.
            Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode() + " incentivio code : " + restClientException.getIncentivioCode());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", restClientException.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", restClientException.getIncentivioMessage());
        } catch (Exception exception) {

            // Non-SDK failures get the fixed code "Exception Occurred." and the exception text.
            Log.d(TAG, "Exception Occurred:" + exception.getMessage());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", exception.getMessage());
        }

        // Exactly one broadcast is sent per handled intent.
        LocalBroadcastManager.getInstance(UpdateUserDetailsIntentService.this).sendBroadcast(resultIntent);
    }
}
