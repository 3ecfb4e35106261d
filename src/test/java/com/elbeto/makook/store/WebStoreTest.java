/*
 * Exercises AppStoreActivity, a WebView store screen: the page it loads, its background, and how
 * it switches between the web view and the noThemes view as connectivity changes. Network state is
 * changed through the ConnectivityManager shadow, and a pause followed by a resume is what makes
 * the activity check it again. The last test lays out an installed theme on disk and selects it in
 * shared preferences, then expects the store's background to come from that theme's image.
 */
package com.elbeto.makook.store;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.AppStoreActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WebStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void loadsTheStorePageOverTheDefaultBackgroundAndFollowsTheNetwork() {
        ActivityController<AppStoreActivity> controller = Robolectric.buildActivity(AppStoreActivity.class).setup();
        AppStoreActivity store = controller.get();
        WebView page = store.findViewById(R.id.webView);
        // Robolectric's WebView shadow records the URL instead of loading it.
        assertEquals(Constants.DOMAIN, shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.bkg, shadowOf(store.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.noThemes).getVisibility());

        // A null active network counts as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // pause().resume() drives onResume, where the network is expected to be checked again.
        controller.pause().resume();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.noThemes).getVisibility());
    }

    @Test
    public void pageOpenedOfflineLoadsAgainWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the default network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<AppStoreActivity> controller = Robolectric.buildActivity(AppStoreActivity.class).setup();
        WebView page = controller.get().findViewById(R.id.webView);
        assertEquals(View.GONE, page.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.pause().resume();
        assertEquals(View.VISIBLE, page.getVisibility());
        // Coming back online is expected to reload the page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void showsTheLaunchersThemeBackground() throws Exception {
        // The folder name is the theme name, an underscore and the screen densityDpi, e.g.
        // night_320 at 320 dpi, with content inside beside theme.xml.
        File content = new File(context.getDir(Constants.THEMES_DIR, 0),
                "night_" + context.getResources().getDisplayMetrics().densityDpi + "/content");
        assertTrue(content.mkdirs());
        // theme.xml names bg.png as the background image.
        Files.write(new File(content.getParentFile(), "theme.xml").toPath(),
                "<theme><type>1</type><bg>bg.png</bg></theme>".getBytes());
        // The copied stub image is 64 px wide, which is what the last assertion checks.
        Files.copy(Paths.get("stubs/data/packages/aurora/apps_bg.png"), new File(content, "bg.png").toPath());
        // commit, unlike apply, writes the preference synchronously, so Launcher reads "night"
        // when it starts.
        context.getSharedPreferences(Constants.SHARED_PREFS_FILE, 0).edit().putString(Constants.CURRENT_THEME, "night").commit();
        Robolectric.buildActivity(Launcher.class).setup();

        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        BitmapDrawable background = (BitmapDrawable) store.findViewById(R.id.container).getBackground();
        assertEquals(64, background.getBitmap().getWidth());
    }
}
