package com.elbeto.makook.controller.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.elbeto.makook.controller.enums.WebserviceType;

/**
 * Small helpers about the device, the app and its requests.
 */
public class AppUtils {

    /**
     * One key per service and argument list, e.g. GET_THEMES_BY_SECTION/1/5/2. Each argument is
     * URL-encoded, so a "/" inside an argument cannot run two arguments together, and a null
     * argument is written as a bare "%", which no encoded value can be.
     */
    public static String getRequestKey(WebserviceType webserviceType, String[] params) {
        StringBuilder key = new StringBuilder(webserviceType.name());
        if (params != null) {
            for (String param : params) {
                key.append('/').append(param == null ? "%" : Uri.encode(param));
            }
        }
        return key.toString();
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The versionCode of the app's manifest, or 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
