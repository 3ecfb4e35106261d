/*
 * Relays the "referrer" string extra of a received broadcast to ReferrerService by starting that
 * service with the same extra.
 */
package com.elbeto.makook.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbeto.makook.controller.services.ReferrerService;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no intent or no referrer extra are dropped without starting the service.
        if (intent != null && intent.getStringExtra("referrer") != null) {
            String referrer = intent.getStringExtra("referrer");
            Intent msgIntent = new Intent(context, ReferrerService.class);
            msgIntent.putExtra("referrer", referrer);
            context.startService(msgIntent);
        }
    }

}
