/*
 * Tests the session's lifetime. fireRefreshAlarm takes the next alarm scheduled with the shadow
 * AlarmManager, fires it and lets the app settle, so the refresh runs as it would on the device.
 * Tests compare the access token held by the app's session and by SDKContext before and after.
 * backend.advanceClock moves the backend's time forward so that tokens and the session age.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.sdk.configs.SDKContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The token refresh on the alarm, the session cleared when it fails, signing out from
 * the settings, and the forced sign-out when the session has expired.
 */
public class SessionTest extends AccountsTestSupport {

    private void fireRefreshAlarm() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.peekNextScheduledAlarm();
        // A missing alarm fails here with a message, instead of inside fireAlarm.
        assertNotNull("no refresh alarm", alarm);
        shadow.fireAlarm(alarm);
        // Lets the refresh that the alarm started finish before the session is read.
        app.settle();
    }

    @Test
    public void alarmRefreshesTheTokenAndAFailedRefreshClearsTheSession() {
        launchSignedIn();
        assertTrue(app.current() instanceof MainActivity);
        String firstToken = session().getAccessToken();

        fireRefreshAlarm();
        assertNotNull(session());
        assertNotEquals(firstToken, session().getAccessToken());
        // The new token must reach both the app's session and SDKContext.
        assertNotEquals(firstToken, SDKContext.getContextInstance().getAccessToken());

        // 31L * 24 * 3600 = 2,678,400, which is 31 days counted in seconds, so the next refresh
        // fails.
        backend.advanceClock(31L * 24 * 3600);
        fireRefreshAlarm();
        assertNull(session());
        assertNull(SDKContext.getContextInstance().getAccessToken());
    }

    @Test
    public void signOutFromSettings() {
        launchSignedIn();
        openSettings();
        assertTrue(app.current() instanceof FragmentHostActivity);
        app.tap("settings_sign_out_button").tap("custom_dialog_button_ok");
        // app.screen() is the failure message, so a wrong screen is dumped in the report.
        assertEquals(app.screen(), SignInActivity.class, app.current().getClass());
        assertNull(session());
        // The default is true, so this passes only if sign-out stored false for automatic sign-in.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE)
                .getBoolean("automatic_sign_in", true));
    }

    @Test
    public void expiredSessionSignsOut() {
        launchSignedIn();
        // 2 * 3600 = 7200, two hours in seconds. Only opening the settings afterwards is enough to
        // force the sign-out.
        backend.advanceClock(2 * 3600);
        openSettings();
        assertEquals(app.screen(), SignInActivity.class, app.current().getClass());
        assertNull(session());
    }
}
