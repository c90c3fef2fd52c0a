package com.ce.android.base.app;

import android.support.v4.content.LocalBroadcastManager;

import com.ce.android.base.app.host.AndroidKeyStoreStandIn;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * The app's Application in Robolectric, which takes a class named "Test" + the manifest's
 * Application from the tests in its place. Robolectric runs every test in one process, so the
 * app's singletons would outlive the test that made them; this forgets them before the app
 * starts, as the new process of each run on Android would. The image loader, kept with the first
 * test's context and caches, is shut down, so that the app sets it up again. The device's key
 * store, which Robolectric lacks, gets its stand-in ({@link AndroidKeyStoreStandIn}).
 */
public class TestBaseOrderApplication extends BaseOrderApplication {

    @Override
    public void onCreate() {
        forget(LocalBroadcastManager.class, "mInstance");
        forget(ServiceConnectionsHolder.class, "instance");
        forget(OrderManager.class, "orderManagerInstance");
        forget(LocationUtil.class, "locationUtilInstance");
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }

    private static void forget(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
