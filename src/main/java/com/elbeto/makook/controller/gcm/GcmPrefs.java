package com.elbeto.makook.controller.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration kept in its own shared preferences file.
 */
public class GcmPrefs {

    private static final String PREFS_FILE = "gcm_prefs";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String APP_VERSION = "app_version";
    private static final String USER_REGISTERED = "user_registered";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The stored registration id, or null when none is stored.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(REGISTRATION_ID, null);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    /**
     * The app version code the registration was made with, or Integer.MIN_VALUE when none is
     * stored.
     */
    public static int getAppVersion(Context context) {
        return getPreferences(context).getInt(APP_VERSION, Integer.MIN_VALUE);
    }

    public static void setAppVersion(Context context, int appVersion) {
        getPreferences(context).edit().putInt(APP_VERSION, appVersion).apply();
    }

    /**
     * Whether the registration id has been sent to the app server.
     */
    public static void setUserRegistered(Context context, boolean userRegistered) {
        getPreferences(context).edit().putBoolean(USER_REGISTERED, userRegistered).apply();
    }
}
