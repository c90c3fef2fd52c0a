package com.ce.android.base.app.host;

import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.LocalBinder;
import com.ce.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app through its screens: each test gets its own backend
 * stand-in on a free port of this machine, with the SDK pointed at it, and an {@link AppDriver}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** The seeded user of the backend stand-in. */
    protected static final String USER = "demo@example.com";
    protected static final String PASSWORD = "Password1";

    protected BackendServer backend;
    protected AppDriver app;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        SDKContext.getContextInstance().setBaseUrl(backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        SDKContext.getContextInstance().clearAuthenticationSession();
    }

    /**
     * Launches the app from its launcher activity.
     */
    protected AppDriver launch() {
        app = AppDriver.launch();
        return app;
    }

    /**
     * Launches the app with the seeded user's credentials remembered, so that the launcher signs
     * in on its own, as after an earlier sign-in with "remember me".
     */
    protected AppDriver launchSignedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("remember_me", true)
                .putBoolean("automatic_sign_in", true)
                .putString("username", USER)
                .putString("password", CommonUtils.encryptPassword(PASSWORD))
                .commit();
        return launch();
    }

    /**
     * Opens a section from the main screen's drawer, as a user does.
     */
    protected void openSection(String entry) {
        ((DrawerLayout) app.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        app.settle();
        app.pick(entry);
    }

    /**
     * From the main screen, opens the store list and taps the menu button of the store with the
     * title, scrolling to its row as a user would.
     */
    protected void openStoreMenu(String storeTitle) {
        openSection("Locations");
        RecyclerView stores = (RecyclerView) app.find("storesList");
        for (int position = 0; position < stores.getAdapter().getItemCount(); position++) {
            stores.scrollToPosition(position);
            app.settle();
            for (int i = 0; i < stores.getChildCount(); i++) {
                View row = stores.getChildAt(i);
                TextView title = (TextView) row.findViewById(R.id.store_title);
                if (title != null && storeTitle.equals(title.getText().toString())) {
                    row.findViewById(R.id.store_menu_btn).performClick();
                    app.settle();
                    return;
                }
            }
        }
        fail("no store " + storeTitle + " on screen:\n" + app.screen());
    }

    /**
     * The n-th time (from 0) of the shown time picker, leaving out "as soon as possible".
     */
    protected TimePickerItem timeSlot(int n) {
        ListView list = (ListView) app.find("time_picker_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TimePickerItem && ((TimePickerItem) row).itemDate != null && n-- == 0) {
                return (TimePickerItem) row;
            }
        }
        fail("too few times in the picker:\n" + app.screen());
        return null;
    }

    /**
     * The text of the shown TextView with the id name.
     */
    protected String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    /**
     * Binds an SDK service as the screens do and returns it.
     */
    protected <T> T bind(Class<T> type) {
        final Object[] service = new Object[1];
        Context context = RuntimeEnvironment.getApplication();
        context.bindService(new Intent(context, type), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((LocalBinder<?>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ServiceHost.settle();
        return type.cast(service[0]);
    }
}
