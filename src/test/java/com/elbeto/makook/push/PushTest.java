/*
 * Drives the push and install-referrer broadcasts end to end under Robolectric. Each test sends a
 * broadcast and idles the main looper so the receiver runs. It then checks which service the
 * receiver started and builds and starts that service by hand, because Robolectric only records
 * started services. The push tests wait for the one notification, then check the toast, the
 * notification text and the activity its content intent opens. The referrer test captures
 * background tasks through a swapped AsyncTask executor and reads the request that TestSupport
 * recorded.
 */
package com.elbeto.makook.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.StoreActivity;
import com.elbeto.makook.controller.gcm.GcmIntentService;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.services.ReferrerService;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented by onLoadView for each LoadView once this object is registered, and only
     * pushMessageShowsAndRefreshesSubscription registers it.
     */
    private int loadViews;

    @Before
    public void setUp() throws Exception {
        // Resets through TestSupport before each test, then pins ANDROID_ID to a fixed value so
        // the device id the code under test reads is the same in every run.
        TestSupport.reset();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void pushMessageShowsAndRefreshesSubscription() throws Exception {
        // With user id 1 set, the push is expected to lead to a subscription check whose cached
        // CHECK_SUB response reports not subscribed.
        PreferencesHelper.setUserId(app, "1");
        // Registers before the push so the LoadView posted after the refresh is counted.
        EventBus.getDefault().register(this);
        push("{\"msg\":\"New themes\"}");
        assertEquals("New themes", ShadowToast.getTextOfLatestToast());
        // The notification is looked up by id 1; for an id with nothing posted the shadow returns
        // null and the next line fails.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("New themes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Fires the PendingIntent; Robolectric records the activity start instead of launching it,
        // so the next line reads it from the application shadow.
        notification.contentIntent.send();
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The condition is equality, so the wait only ends when exactly one LoadView has been
        // counted at a poll.
        TestSupport.waitFor(() -> loadViews == 1);
        assertFalse(((CheckSubscriptionResponse) CachingUtils.readValues(app, "CHECK_SUB")).isSubscribed());
    }

    @Test
    public void plainTextPushIsShownAsIs() throws Exception {
        // A message that is not JSON is expected to appear verbatim, so "Hello" stays "Hello".
        push("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReferrerActivatesBeePay() throws Exception {
        // Holds every Runnable handed to AsyncTask; copy-on-write so streaming it in the wait
        // below never hits a concurrent modification while tasks are added.
        List<Future<?>> tasks = new CopyOnWriteArrayList<>();
        ExecutorService pool = Executors.newCachedThreadPool();
        // Routes AsyncTask work to a real thread pool instead of the paused looper; the cast
        // relies on AsyncTask handing its executor a FutureTask.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.add((Future<?>) task);
            pool.execute(task);
        });
        // The referrer is URL-encoded: %20 decodes to a space, so request_id=r%2042 should reach
        // the request as "r 42" and token as "t-7".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "request_id=r%2042&token=t-7"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReferrerService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(ReferrerService.class, started).create().startCommand(0, 1);
        // Waits until any captured task completes, the point at which the request is expected to
        // have been recorded.
        TestSupport.waitFor(() -> tasks.stream().anyMatch(Future::isDone));
        JSONObject sent = TestSupport.beePayRequest("pay/UpdateMobibeesUDID");
        // Joins the three fields with spaces so one assertion covers all of them, e.g. "r 42 t-7 "
        // followed by the app id constant.
        assertEquals("r 42 t-7 " + Constants.BEE_PAY_APP_ID, sent.getString("id") + " " + sent.getString("token") + " " + sent.getString("application"));
    }

    @Subscribe
    public void onLoadView(LoadView event) {
        loadViews++;
    }

    /**
     * Sends a message broadcast with the app's package as category, runs the receiver, checks it
     * started GcmIntentService, starts that service, then waits until the manager holds exactly
     * one notification, so each test must begin with none posted.
     */
    private void push(String message) throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2d.intent.RECEIVE").addCategory("com.elbeto.makook").putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(manager).size() == 1);
    }
}
