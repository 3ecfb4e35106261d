/*
 * Handles an incoming GCM message: it extracts the text, shows it as a toast and as a notification
 * that opens StoreActivity, and, when a user id is stored, rechecks the subscription with the
 * server. The "message" extra is read as JSON with a "msg" field, and if that parse fails the raw
 * extra is used as the text. The subscription check runs on its own thread, caches the response
 * under "CHECK_SUB" and posts a LoadView event on the default EventBus for subscribers to react
 * to. GcmBroadcastReceiver.completeWakefulIntent is called both on the early-return path and on
 * the normal path.
 */
package com.elbeto.makook.controller.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.activities.StoreActivity;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.server.OnResponseReady;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    public static final String SERVICE_FULL_CLASS_NAME = GcmIntentService.class.getName();
    private Context mContext;

    public GcmIntentService() {
        super(SERVICE_FULL_CLASS_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // For example, {"msg":"Hello"} yields "Hello", while plain Hello fails JSON parsing and is
        // used unchanged.
        String message = extras.getString("message");

        try {
            JSONObject messageJsonObject = new JSONObject(message);
            message = messageJsonObject.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();

            message = extras.getString("message");
        } catch (Exception ex) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        // Kept in a field so the background thread and the response callback use the same
        // application context.
        GcmIntentService.this.mContext = getApplicationContext();

        // The subscription check runs only when a user id is stored; the toast and the
        // notification below are shown either way.
        if (PreferencesHelper.getUserId(mContext) != null) {
            // Started on a separate thread, so onHandleIntent carries on with the toast and the
            // notification without waiting for the server.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // check subscription to server
                    RestWebserviceTask rwt = new RestWebserviceTask(GcmIntentService.this.mContext, WebserviceType.CHECK_SUB, new OnResponseReady() {
                        @Override
                        public void onResponseReady(Response response) {
                            if (response != null && response.result != null) {
                                switch (response.webserviceType) {
                                    case CHECK_SUB:
                                        CheckSubscriptionResponse subscriptionResponse = (CheckSubscriptionResponse)response.result;
                                        // The response object is cached under the key "CHECK_SUB"
                                        // before the LoadView event is posted.
                                        CachingUtils.saveValues(GcmIntentService.this.mContext, subscriptionResponse, "CHECK_SUB");

                                        EventBus.getDefault().post(new LoadView());
                                        break;
                                }
                            }
                        }
                    }, RequestMode.LIVE);
                    // The request is sent with the device id and the stored user id, in that
                    // order.
                    String[] optionalParams = {AppUtils.getDeviceId(GcmIntentService.this.mContext), PreferencesHelper.getUserId(GcmIntentService.this.mContext)};
                    rwt.execute(optionalParams);
                }
            }).start();
        }

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        GcmBroadcastReceiver.completeWakefulIntent(intent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        Intent mainActivityIntent = new Intent(mContext, StoreActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a running StoreActivity is brought forward with the
        // activities above it cleared, instead of a new copy being stacked.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 1 before this
        // one is created.
        PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(mContext, 1, mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(mainActivityPendingIntent);
        notificationBuilder.setContentText(message);

        Notification notification = notificationBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses notification id 1, so each new one replaces the previous notification
        // instead of adding another.
        notificationManager.cancel(1);
        notificationManager.notify(1, notification);
    }
}
