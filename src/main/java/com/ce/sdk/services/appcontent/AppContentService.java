package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.util.LocalBinder;

/**
 * AppContentService
 * <p/>
 * Bound service for the app content, messages and offers calls. No caller uses a member yet
 * besides binding, so it only hands out its binder.
 *
 * @see AppContentIntentService
 */
public class AppContentService extends Service {

    private LocalBinder<AppContentService> binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
