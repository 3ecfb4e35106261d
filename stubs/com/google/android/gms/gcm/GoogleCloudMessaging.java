// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging in Google
// Play services, not served by any registry). A stand-in: no network; register answers a
// registration id made from this app's package and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Push messaging registration.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * The single instance, for this app's package.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Registers the app for messages from the given senders and returns its registration id. The
     * same package and senders always get the same id.
     */
    public String register(String... senderIds) throws IOException {
        String key = packageName + ":" + TextUtils.join(",", senderIds);
        return "APA91-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }
}
