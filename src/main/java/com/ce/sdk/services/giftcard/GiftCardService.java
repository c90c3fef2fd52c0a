/*
 * Looks up one gift card by id through a bound service: getMyGiftCard passes the card id to
 * GiftCardIntentService, and the result comes back as a local broadcast that the receiver turns
 * into a listener callback. The receiver lives from onCreate to onDestroy, and the listener must
 * be set before any lookup.
 */
package com.ce.sdk.services.giftcard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GiftCardService extends Service {

    private GiftCardListener giftCardListener;
    private LocalBinder<GiftCardService> iBinder;
    private BroadcastReceiver giftCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Only a broadcast with this action and non-null extras is read; anything else reports
            // 1003 "No Gift Card" to the listener.
            if (intent.getAction().equals("com.ce.sdk.services.giftcard.check_my_card") && extras != null) {
                // An error carrying incentivio_code becomes 1004 with the server's code and
                // message; any other error becomes the generic 1003.
                if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        giftCardListener.onGiftCardError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        giftCardListener.onGiftCardError(new IncentivioException(1003, "No Gift Card", "Gift Card is not available"));
                    }
                } else {
                    // Without is_error the reply counts as success; if the response key is
                    // missing, Bundle.get yields null and the listener receives null.
                    GiftCardResponse giftCard = (GiftCardResponse) extras.get("gift_card_response");
                    giftCardListener.onGiftCardSuccess(giftCard);
                }
            } else {
                giftCardListener.onGiftCardError(new IncentivioException(1003, "No Gift Card", "Gift Card is not available"));
            }
        }
    };

    public GiftCardService() {
    }

    public void getMyGiftCard(String cardId) throws IncentivioException {
        // Throws 1002 when no listener is set, before any work is started.
        if (giftCardListener == null) {
            throw new IncentivioException(1002, "GiftCardListener is null", "GiftCardListener is no set");
        }

        Intent getMyGiftCardIntent = new Intent(getApplicationContext(), GiftCardIntentService.class);
        // The card id is passed on unchecked, so a null id is forwarded as it is.
        getMyGiftCardIntent.putExtra("extra_key_card_id", cardId);
        startService(getMyGiftCardIntent);
    }

    public void setGiftCardListener(GiftCardListener giftCardListener) {
        this.giftCardListener = giftCardListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<GiftCardService>(GiftCardService.this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(giftCardReceiver, new IntentFilter("com.ce.sdk.services.giftcard.check_my_card"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(giftCardReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

}
