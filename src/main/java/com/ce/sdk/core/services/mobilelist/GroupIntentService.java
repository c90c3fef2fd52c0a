package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Uses {@link GroupIntentService} to get mobile group information from the end points
 *
 */

public class GroupIntentService extends IntentService {

    /*
     * Key to get the ID to match the response intent with request for group
     */
    public final static String REQUEST_IDENTIFIER_KEY = "request_identifier";

    /*
   * Key to get the group ID extra from the intent(String)
    */
    public final static String INTENT_EXTRAS_KEY_GROUP_ID = "intent_extras_key_group_id";

    /*
    * Key to get the include child elements extra from the intent(boolean)
    */

    public final static String INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS = "intent_extras_key_include_child_elements";
    /*
    * Tag for logging purpose.
    */
    private final static String TAG = GroupIntentService.class.getSimpleName();

    public GroupIntentService() {
        // Requests are handled one at a time on a worker thread with this name.
        super(GroupIntentService.class.getSimpleName());
    }

    /**
     * Handle the request submitted to this service which is to get a group using the {@link RestTemplate} and send the
     * response back in a local broadcast.
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        String groupId = intent.getStringExtra(INTENT_EXTRAS_KEY_GROUP_ID);
        // Child elements are included unless the caller sets the extra to false.
        boolean includeChildElement = intent.getBooleanExtra(INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS, true);
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        Log.d(TAG, "Request received to get group [" + groupId + "] REQUEST_IDENTIFIER : [" + requestIdentifier + "]");

        /* Preparing the end point to get groups */

        Map<String, String> params = new HashMap<String, String>();
        // A null group id puts null into the path template, and the failure is reported through
        // the error broadcast.
        params.put("group_id", groupId);
        params.put("include_child_elements", String.valueOf(includeChildElement));
        params.put("local_date", CommonUtils.generateLocalDate());
        String apiUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/groups/{group_id}?localDate={local_date}&includeChildElements={include_child_elements}";
        Intent broadCastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_group");
        // Every reply, error or not, carries the identifier of its request.
        broadCastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
        try {
            // The params map fills the path and query placeholders by name, so its keys must match
            // the braces in the URL.
            ResponseEntity<GroupResponse> responseEntity = restTemplate.getForEntity(apiUrl, GroupResponse.class, params);
            Log.d(GroupIntentService.class.getSimpleName(), responseEntity.toString());
            GroupResponse storeGroupResponse = responseEntity.getBody();
            broadCastIntent.putExtra("response", storeGroupResponse);
        } catch (IncentivioRestClientException e) {
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadCastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception ex) {
            broadCastIntent.putExtra("is_error", true);
            broadCastIntent.putExtra("exception", ex.getMessage());
            broadCastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent after every request, success or error, so a listener always receives one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
        Log.d(GroupIntentService.class.getSimpleName(), "Group response broadcast sent");
    }
}
