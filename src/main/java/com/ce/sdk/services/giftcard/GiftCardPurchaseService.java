/*
 * Purchases a gift card through a bound service: purchaseGiftCard hands the request to
 * GiftCardPurchaseIntentService, and the reply comes back as a local broadcast that the receiver
 * turns into a call on the listener. The receiver is registered in onCreate and removed in
 * onDestroy, so replies are delivered only while this instance exists. Every reply goes to the one
 * current listener, with no matching of replies to requests.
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

import com.ce.sdk.core.services.giftcard.GiftCardPurchaseIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GiftCardPurchaseService extends Service {

    private GiftCardPurchaseListener giftCardPurchaseListener;
    private LocalBinder<GiftCardPurchaseService> iBinder;
    private BroadcastReceiver giftCardPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Error replies carry is_error; one with incentivio_code becomes 1004 with the
            // server's code and message, any other becomes the generic 1003, and a reply without
            // the flag counts as success.
            if (intent.getAction().equals("com.ce.sdk.services.giftcard.purchase")) {
                if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(1003, "Error in purchasing", "Gift Card purchase error"));
                    }
                } else {
                    // Bundle.get yields null for a missing key, so a success reply without a
                    // response object passes null to the listener.
                    GiftCardResponse object = (GiftCardResponse) extras.get("gift_card_response");
                    giftCardPurchaseListener.onGiftCardPurchaseSuccess(object);
                }
            } else {
                giftCardPurchaseListener.onGiftCardPurchaseError(new IncentivioException(1003, "Error in purchasing", "Gift Card purchase error"));
            }
        }
    };

    public GiftCardPurchaseService() {
    }

    public void purchaseGiftCard(GiftCardPurchaseRequest giftCardPurchaseRequest) throws IncentivioException {
        // Throws 1002 before any work starts when no listener is set, so
        // setGiftCardPurchaseListener must be called first.
        if (giftCardPurchaseListener == null) {
            throw new IncentivioException(1002, "GiftCardListener is null", "GiftCardListener is no set");
        }

        Intent getMyGiftCardIntent = new Intent(getApplicationContext(), GiftCardPurchaseIntentService.class);
        // Storing the request in an Intent requires GiftCardPurchaseRequest to be Parcelable or
        // Serializable.
        getMyGiftCardIntent.putExtra("EXTRA_KEY_REQ_OBJ", giftCardPurchaseRequest);
        startService(getMyGiftCardIntent);
    }

    public void setGiftCardPurchaseListener(GiftCardPurchaseListener giftCardPurchaseListener) {
        this.giftCardPurchaseListener = giftCardPurchaseListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<GiftCardPurchaseService>(GiftCardPurchaseService.this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(giftCardPurchaseReceiver, new IntentFilter("com.ce.sdk.services.giftcard.purchase"));
    }

    @Override
    public void onDestroy() {
        // Unregisters the same receiver instance through the same application context used in
        // onCreate, so the two calls pair up.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(giftCardPurchaseReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

}
