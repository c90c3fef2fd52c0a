package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.BroadcastKeys;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.payment.AddCardIntentService;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that saves a payment card (new or edited) and forwards the reply to its
 * listener.
 *
 * @see AddCardIntentService
 */
public class AddCardService extends Service {

    private static final String TAG = AddCardService.class.getSimpleName();

    /**
     * One listener serves all add-card replies. Whichever is set when a broadcast arrives receives
     * it, even if the reply belongs to an earlier request.
     */
    private AddCardListener addCardListener = null;
    private LocalBinder<AddCardService> binder = null;

    /**
     * The card_add_response extra means the server answered (true only when it saved the card);
     * is_error gives code 1004 with the server's code and message, otherwise 1003.
     */
    private BroadcastReceiver addCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Add card response broadcast received. " + bundle);
            // Checked before is_error, so a present response key always leads to onAddCardSuccess,
            // even when its value is false.
            if (bundle != null && bundle.containsKey(BroadcastKeys.CARD_ADD_RESPONSE_KEY)) {
                // The flag passes through unchanged. A false here is a server answer, not an error
                // callback.
                addCardListener.onAddCardSuccess(bundle.getBoolean(BroadcastKeys.CARD_ADD_RESPONSE_KEY));
            } else if (bundle != null && bundle.getBoolean("is_error", false)) {
                if (bundle.containsKey("incentivio_code")) {
                    addCardListener.onAddCardError(new IncentivioException(1004,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    // is_error without a server code gives a fixed 1003 message; no exception
                    // extras are read.
                    addCardListener.onAddCardError(new IncentivioException(1003,
                            "No Add Card Response", "Add card response is not available."));
                }
            } else {
                addCardListener.onAddCardError(new IncentivioException(1003,
                        "Empty Response", "Add card response is empty."));
            }
        }
    };

    /**
     * Creates the binder and registers the receiver for the whole service lifetime.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered before addCard can be called, so the reply broadcast has a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(addCardReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_CARD_ADD));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addCardReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for add-card replies.
     */
    public void setAddCardListener(AddCardListener addCardListener) {
        this.addCardListener = addCardListener;
    }

    /**
     * Saves a card: a card without a payment instrument id is created, one with an id is edited.
     *
     * @param creditCard the card to save
     * @throws IncentivioException code 1002 when no listener is set
     */
    public void addCard(CreditCard creditCard) throws IncentivioException {
        if (addCardListener == null) {
            // Thrown before the intent service starts, so no card is sent when the reply would
            // have no listener.
            throw new IncentivioException(1002, "AddCardListener not available", "addCardListener is not set");
        }
        Intent addCardIntent = new Intent(getApplicationContext(), AddCardIntentService.class);
        addCardIntent.putExtra(AddCardIntentService.EXTRA_GET_ADD_CARD_REQ_OBJ, creditCard);
        // The save is asynchronous; the result reaches the listener later through addCardReceiver.
        startService(addCardIntent);
    }
}
