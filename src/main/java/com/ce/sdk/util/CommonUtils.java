package com.ce.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * CommonUtils
 * <p/>
 * Small helpers shared by the SDK's services.
 */
public class CommonUtils {

    /**
     * Only static helpers, so there are no instances.
     */
    private CommonUtils() {
    }

    /**
     * Returns the device's local date and time, as the backend takes it for the menus that are
     * valid now.
     *
     * @return the local date and time, "yyyy-MM-dd'T'HH:mm:ss"
     */
    public static String generateLocalDate() {
        // Locale.US keeps the digits ASCII whatever the device language. The pattern has no zone,
        // so this is the device's wall-clock time.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Returns the whole Authorization value for the client's own calls (the OAuth token
     * endpoint): "Basic " and the Base64 of "clientId:clientSecret".
     *
     * @return the Authorization header value
     */
    public static String getBase64EncodedClient() {
        String client = SDKContext.getContextInstance().getClientId() + ":"
                + SDKContext.getContextInstance().getClientSecret();
        // NO_WRAP keeps the value on one line. The default flags end it with a newline, which a
        // header value cannot carry.
        return "Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Stores a cookie value in the SDK's preferences.
     *
     * @param context any context
     * @param key     the preference key
     * @param value   the cookie
     */
    public static void saveCookie(Context context, String key, String value) {
        // apply writes to disk later, but a read in this process right after already sees the new
        // value.
        context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Tells whether none of the app's processes is in the foreground.
     *
     * @param context any context
     * @return true when the app is in the background
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // When the list is null, the app is counted as in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process at foreground importance counts, so a process that is merely
                // visible still counts as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
