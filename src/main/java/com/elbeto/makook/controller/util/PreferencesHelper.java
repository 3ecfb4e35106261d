package com.elbeto.makook.controller.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's data kept in the app's shared preferences.
 */
public class PreferencesHelper {

    private static final String USER_ID = "USER_ID";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The user id given by the app server, or null until it has given one.
     */
    public static String getUserId(Context context) {
        return getPreferences(context).getString(USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        getPreferences(context).edit().putString(USER_ID, userId).apply();
    }
}
