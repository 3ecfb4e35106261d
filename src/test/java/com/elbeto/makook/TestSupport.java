package com.elbeto.makook;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.PurchaseHelper;
import com.elbeto.makook.model.vos.Theme.ThemeHandler;
import com.faradaj.blurbehind.BlurBehind;
import com.vellelio.beepay.utils.BeePaySharedData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the process-wide holders are reset before each test (Robolectric keeps one
 * class loader, and so these statics, for all tests), background work is waited for while the main
 * looper runs, and apps are installed the way the package manager reports them.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        clear(LauncherSharedData.class, "sharedData");
        clear(ThemeHandler.class, "themeHandler");
        clear(EventBus.class, "defaultInstance");
        clear(BlurBehind.class, "instance");
        clear(PurchaseHelper.class, "ourInstance");
        BeePaySharedData.setBeePaySharedData(null);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds while background threads
     * work (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets background threads and the main looper, with its clock, run for the given time. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The data of the last request BeePay posted to the route, as its parser logs it. */
    public static JSONObject beePayRequest(String route) throws Exception {
        String prefix = "sam https://payservice.example/index.php?r=" + route + " ";
        String data = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                data = item.msg.substring(prefix.length());
            }
        }
        return new JSONObject(data);
    }

    /** Installs a launchable app, with an icon, whose activity is package + ".Main". */
    public static ComponentName installApp(String packageName, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addOrUpdateActivity(activity);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName component = new ComponentName(packageName, activity.name);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
        return component;
    }
}
