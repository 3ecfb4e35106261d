/*
 * Obtains a Google Cloud Messaging registration id and stores it in GcmPrefs together with the
 * app's version code. doGcmWork saves the handler and checks the stored id through
 * getRegistrationId; only when that returns null does it register on a background AsyncTask. A
 * successful registration, an empty id and each caught exception all send one empty Message to the
 * handler, so the message signals completion but not the outcome. checkPlayServices and
 * showErrorDialog wrap Play Services availability checks.
 */
package com.elbeto.makook.controller.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMRegistrar {

    private static final String TAG = GCMRegistrar.class.getSimpleName();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1551;

    private Handler mHandler;

    /**
     * The handler is messaged only when registration runs; with a valid stored id, this returns
     * without sending anything.
     */
    public void doGcmWork(Context context, Handler handler) {
        mHandler = handler;
        String regId = getRegistrationId(context);
        if (regId == null) {
            registerInBackground(context);
        }
    }

    private String getRegistrationId(Context context) {
        String registrationId = GcmPrefs.getRegistrationId(context);
        if (registrationId == null) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        // A stored registration counts only for the app version it was made with.
        int registeredVersion = GcmPrefs.getAppVersion(context);
        int currentVersion = AppUtils.getVersionCode(context);
        // For example, an id stored with version code 5 while the app now reports 6 returns null
        // and forces a new registration.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    private void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String senderId = context.getString(R.string.gcm_sender_id);
                    // gcm.register blocks on the network, which is why this runs in doInBackground
                    // rather than on the calling thread.
                    String registrationId = gcm.register(senderId);

                    if (null == registrationId || registrationId.isEmpty())
                    {
                        mHandler.sendMessage(new Message());
                    } else {
                        // store the registration together with the current app version
                        GcmPrefs.setRegistrationId(context, registrationId);
                        GcmPrefs.setAppVersion(context, AppUtils.getVersionCode(context));
                        // A freshly stored id starts with the user-registered flag cleared.
                        GcmPrefs.setUserRegistered(context, false);
                        mHandler.sendMessage(new Message());
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                    mHandler.sendMessage(new Message());
                    return null;
                } catch (Exception e) {
                    mHandler.sendMessage(new Message());
                    return null;
                }
                return null;
            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS counts as unavailable, including ones the user could
        // resolve.
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    private void showErrorDialog(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // A dialog is shown only for errors the user can resolve; the context is cast to Activity
        // for getErrorDialog, so this must be given an Activity.
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, ((Activity) context),
                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
    }

}
