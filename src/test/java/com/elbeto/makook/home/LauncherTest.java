/*
 * Robolectric tests that drive the home Launcher through its views, menu, activity results and
 * broadcasts. Helpers start it with a MAIN/HOME intent and advance the main looper. Pages are
 * reached through the pager's adapter. A shortcut is added by storing a model in
 * LauncherSharedData and then broadcasting ADD_SHORTCUT. Persisted rows are read back with
 * DatabaseHelper. To simulate a restart, a test destroys one controller and starts a second
 * launcher, so each check after a restart sees only what the first instance stored.
 */
package com.elbeto.makook.home;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.AppsActivity;
import com.elbeto.makook.controller.activities.FolderActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.activities.StoreActivity;
import com.elbeto.makook.controller.database.DatabaseHelper;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.model.vos.ViewModel;
import com.elbeto.makook.view.adapter.HomeSlidePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    /**
     * Application context used for broadcasts, secure settings, the package manager and the
     * database helper.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ActivityController<Launcher> start() {
        // setup() runs create, start and resume, and the home-category intent matches how the
        // system opens a launcher.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // Advances 600 ms of main-looper time, so work posted with shorter delays has run before
        // any assertion.
        idle(600);
        return controller;
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task that falls
        // due in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static HomeSlidePagerAdapter pages(Launcher launcher) {
        // The cast holds only while the pager is backed by HomeSlidePagerAdapter.
        return (HomeSlidePagerAdapter) ((ViewPager) launcher.findViewById(R.id.pager)).getAdapter();
    }

    private static ViewGroup page(Launcher launcher, int i) {
        // Returns page i's content group, whose direct children are the placed shortcuts and
        // widgets.
        return pages(launcher).getView(i).content;
    }

    private static int dots(Launcher launcher) {
        // Each page adds one child to the indicator, so tests compare this count with the page
        // count.
        return ((ViewGroup) launcher.findViewById(R.id.indicator)).getChildCount();
    }

    /** An app as the drawer builds it from the package manager. */
    private static AppModel app(String pkg, String label) {
        // Installing through TestSupport lets the package manager resolve the icon and launch
        // component. The model then copies that component's package and class names.
        ComponentName component = TestSupport.installApp(pkg, label);
        AppModel model = new AppModel();
        model.setTitle(label);
        model.setPackageName(component.getPackageName());
        model.setName(component.getClassName());
        return model;
    }

    private static AppModel folder(String title, AppModel... apps) {
        // A folder is a titled model holding child app models, with no package or class name set.
        AppModel folder = new AppModel();
        folder.setTitle(title);
        for (AppModel a : apps) {
            folder.getAppModels().add(a);
        }
        return folder;
    }

    private void addShortcut(AppModel model) {
        // The model is stored before the broadcast is sent, so it is already in place when the
        // receiver runs during the idle call that follows.
        LauncherSharedData.getSharedData().setAppModel(model);
        app.sendBroadcast(new Intent(Constants.ADD_SHORTCUT));
        shadowOf(getMainLooper()).idle();
    }

    private List<ViewModel> rows() {
        // A new helper is built on each call, so the list reflects the rows as they are at that
        // moment.
        return new DatabaseHelper(app).getViews();
    }

    private static View titled(ViewGroup page, String title) {
        // Children with no appTitle view, such as widgets, are skipped. The first match is
        // returned, or null if none matches.
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView text = page.getChildAt(i).findViewById(R.id.appTitle);
            if (text != null && title.contentEquals(text.getText())) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** Draws one frame, which Robolectric never does: a ViewPager's smooth scroll ends (and reports its page) when drawn. */
    private static void frame(Launcher launcher) {
        // Pending scroll steps run first. The bitmap takes the decor's size, so the decor must
        // already be laid out, because createBitmap rejects a zero width or height.
        idle(1000);
        View decor = launcher.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void dropOnTrash(Launcher launcher, View shortcut) {
        // The long click must begin the drag and show the trash. The trash then receives a drag
        // start followed by a drop, and must hide again afterwards.
        assertTrue(shortcut.performLongClick());
        View trash = launcher.findViewById(R.id.trash);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        trash.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(View.GONE, trash.getVisibility());
    }

    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. Coordinates are the cell's centre in the grid's
        // own space, with no meta keys.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void homeOpensWithSlideshowBarIndicatorFirstPageAndRegistersDevice() throws Exception {
        // nanoTime makes the id unique to this run, so the lookup at the end can only match this
        // run's registration.
        String udid = "home-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        final Launcher launcher = start().get();

        final ViewAnimator slides = launcher.findViewById(R.id.viewAnimator);
        // The animator must hold exactly these six images, in this order.
        int[] images = {R.drawable.bkg, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};
        assertEquals(images.length, slides.getChildCount());
        for (int i = 0; i < images.length; i++) {
            Drawable slide = ((ImageView) slides.getChildAt(i)).getDrawable();
            assertEquals(images[i], shadowOf(slide).getCreatedFromResId());
        }
        // The slideshow advances without any input, so the test waits until it has moved past the
        // first slide.
        TestSupport.waitFor(() -> slides.getDisplayedChild() > 0);

        int[] buttons = {R.id.BtnPhone, R.id.BtnContacts, R.id.BtnMsgs, R.id.BtnApps, R.id.BtnWeb, R.id.storeButton};
        int[] icons = {R.drawable.phone, R.drawable.contacts, R.drawable.sms, R.drawable.apps, R.drawable.web, R.drawable.ic_store};
        for (int i = 0; i < buttons.length; i++) {
            Drawable icon = ((ImageView) launcher.findViewById(buttons[i])).getDrawable();
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
        }
        // A fresh home has one page and one indicator dot.
        assertEquals(1, dots(launcher));
        assertEquals(1, pages(launcher).getCount());
        assertTrue(page(launcher, 0).isShown());

        // Registration happens in the background, so the test waits for a stored user id. It then
        // queries by device id and expects the quoted user id in the answer.
        TestSupport.waitFor(() -> PreferencesHelper.getUserId(launcher) != null);
        try (InputStream in = new URL("http://api.example/index.php?r=theme/user&udid=" + udid).openStream()) {
            String answer = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(answer, answer.contains("\"" + PreferencesHelper.getUserId(launcher) + "\""));
        }
    }

    @Test
    public void controlBarButtonsStartTheirScreens() {
        // Making an installed package the default SMS app means the messages button targets that
        // package's component.
        ComponentName sms = TestSupport.installApp("com.example.sms", "Sms");
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", sms.getPackageName());
        Launcher launcher = start().get();

        launcher.findViewById(R.id.BtnPhone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(launcher).getNextStartedActivity().getAction());
        launcher.findViewById(R.id.BtnContacts).performClick();
        Intent contacts = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contacts.getAction());
        assertEquals("content://contacts/people/", contacts.getDataString());
        launcher.findViewById(R.id.BtnMsgs).performClick();
        assertEquals(sms, shadowOf(launcher).getNextStartedActivity().getComponent());
        launcher.findViewById(R.id.BtnWeb).performClick();
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://", web.getDataString());
        launcher.findViewById(R.id.BtnApps).performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.storeButton).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // When the default names an uninstalled package, and again when it is null, the button
        // falls back to an intent typed for mms-sms.
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.gone");
        launcher.findViewById(R.id.BtnMsgs).performClick();
        assertEquals("vnd.android-dir/mms-sms", shadowOf(launcher).getNextStartedActivity().getType());
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", null);
        launcher.findViewById(R.id.BtnMsgs).performClick();
        assertEquals("vnd.android-dir/mms-sms", shadowOf(launcher).getNextStartedActivity().getType());
    }

    /** The widget id the system hands out next. */
    private static void allocate(Launcher launcher, int id) {
        // Reflection reaches the launcher's widget host, so the next id the host hands out is
        // fixed in advance.
        shadowOf((AppWidgetHost) ReflectionHelpers.getField(launcher, "mAppWidgetHost")).setAppWidgetIdToAllocate(id);
    }

    @Test
    public void optionsMenuAddsConfiguredWidgetKeptAcrossRestartAndOpensSettings() {
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        ComponentName provider = new ComponentName(app, "com.example.Clock");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        // Because this provider has a configure activity, the flow runs pick, then configure, then
        // place.
        info.configure = new ComponentName(app, "com.example.ClockSetup");
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        shadowOf(manager).addInstalledProvider(info);
        allocate(launcher, 11);

        shadowOf(launcher).clickMenuItem(R.id.widget);
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The pick intent must carry the id allocated above, 11.
        assertEquals(11, id);
        shadowOf(manager).bindAppWidgetId(id, provider);
        Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent configure = shadowOf(launcher).getNextStartedActivity();
        assertEquals(info.configure, configure.getComponent());
        // Nothing is placed until the configure result comes back.
        assertEquals(0, page(launcher, 0).getChildCount());
        shadowOf(launcher).receiveResult(configure, Activity.RESULT_OK, picked);

        AppWidgetHostView placed = (AppWidgetHostView) page(launcher, 0).getChildAt(0);
        assertEquals(provider, placed.getAppWidgetInfo().provider);
        List<ViewModel> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(Constants.TYPE_WIDGET, rows.get(0)._type);
        assertEquals(id, rows.get(0).appWidgetId);
        // The widget's row must survive destruction. The restored host view takes the row id as
        // its view id, and keeps the widget id and provider.
        controller.pause().stop().destroy();

        Launcher next = start().get();
        AppWidgetHostView restored = (AppWidgetHostView) page(next, 0).getChildAt(0);
        assertEquals(rows.get(0).id, restored.getId());
        assertEquals(id, restored.getAppWidgetId());
        assertEquals(provider, restored.getAppWidgetInfo().provider);

        // This provider has no configure activity, so the widget is placed straight after the pick
        // result. putExtras(pick) carries id 12 back.
        AppWidgetProviderInfo plain = new AppWidgetProviderInfo();
        plain.provider = new ComponentName(app, "com.example.Note");
        manager = AppWidgetManager.getInstance(next);
        shadowOf(manager).addInstalledProvider(plain);
        allocate(next, 12);
        shadowOf(next).clickMenuItem(R.id.widget);
        pick = shadowOf(next).getNextStartedActivity();
        shadowOf(manager).bindAppWidgetId(pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1), plain.provider);
        shadowOf(next).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(pick));
        assertEquals(2, page(next, 0).getChildCount());
        // Rows come back in insertion order, so the second widget is at index 1.
        assertEquals(12, rows().get(1).appWidgetId);

        shadowOf(next).clickMenuItem(R.id.settings);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(next).getNextStartedActivity().getAction());
    }

    @Test
    public void appAndFolderShortcutsSurviveRestartOpenAndFolderCanBeEdited() throws Exception {
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        // Three shortcuts are added: one app, a folder of two apps, and a folder of one app.
        addShortcut(app("com.example.notes", "Notes"));
        addShortcut(folder("Games", app("com.example.chess", "Chess"), app("com.example.go", "Go")));
        addShortcut(folder("Tools", app("com.example.calc", "Calc")));
        assertNotNull(titled(page(launcher, 0), "Notes"));
        assertNotNull(titled(page(launcher, 0), "Games"));
        assertEquals(3, rows().size());
        controller.pause().stop().destroy();
        // TestSupport.reset also runs between the two launchers, so the second launcher has to
        // rebuild its page without whatever that reset clears.
        TestSupport.reset();

        Launcher next = start().get();
        View notes = titled(page(next, 0), "Notes");
        // assertSame checks for the exact drawable instance the package manager returns, not just
        // an equal image.
        assertSame(app.getPackageManager().getApplicationIcon("com.example.notes"),
                ((ImageView) notes.findViewById(R.id.appIcon)).getDrawable());
        notes.performClick();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(next).getNextStartedActivity().getComponent());
        titled(page(next, 0), "Games").performClick();
        Intent open = shadowOf(next).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());

        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        ViewGroup grid = folder.findViewById(R.id.gridView);
        assertEquals("Chess", ((TextView) grid.getChildAt(0).findViewById(R.id.appTitle)).getText().toString());
        // Down, 1000 ms of looper time, then up makes a long press, which must show the home view.
        // The next tap, on the second app, must then request an uninstall of that app's package.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        idle(1000);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        idle(200);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.homeView).getVisibility());
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        Intent uninstall = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.go", uninstall.getDataString());

        ((TextView) folder.findViewById(R.id.titleEditText)).setText("Play");
        // The title is renamed first, then back is pressed twice. Only after the canceled result
        // reaches the launcher must the folder shortcut show the new title, while the other folder
        // keeps its own.
        folder.onBackPressed();
        folder.onBackPressed();
        shadowOf(next).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertNotNull(titled(page(next, 0), "Play"));
        assertNotNull(titled(page(next, 0), "Tools"));
    }

    @Test
    public void fullPageOpensNewPageAndItsLastShortcutRemovedTakesThePageAway() {
        Launcher launcher = start().get();
        int added = 0;
        // Shortcuts are added until a second page appears. The cap of 50 stops the loop if
        // overflow never happens.
        while (pages(launcher).getCount() == 1 && added < 50) {
            addShortcut(app("com.example.a" + added, "A" + added));
            added++;
        }
        ViewGroup first = page(launcher, 0);
        // Drawing finishes the smooth scroll, so the pager then reports page 1 as its current
        // item.
        frame(launcher);
        // Every shortcut except the last stays on the first page, inside its height. The last one
        // went to the new page, yet every shortcut still has a row.
        assertEquals(added - 1, first.getChildCount());
        View last = first.getChildAt(first.getChildCount() - 1);
        assertTrue(last.getBottom() <= first.getHeight());
        assertEquals(2, dots(launcher));
        assertEquals(1, ((ViewPager) launcher.findViewById(R.id.pager)).getCurrentItem());
        View overflow = titled(page(launcher, 1), "A" + (added - 1));
        assertNotNull(overflow);
        assertEquals(added, rows().size());

        // Trashing the only shortcut on page 2 removes that page, its dot and its row, and leaves
        // page 1 unchanged.
        dropOnTrash(launcher, overflow);
        assertEquals(1, pages(launcher).getCount());
        assertEquals(1, dots(launcher));
        assertEquals(added - 1, rows().size());
        assertEquals(added - 1, first.getChildCount());

        // Page 1 is still full, so the next shortcut opens a new second page. After a frame, the
        // pager shows that page.
        addShortcut(app("com.example.b", "B"));
        frame(launcher);
        assertTrue(titled(page(launcher, 1), "B").isShown());
    }

    @Test
    public void folderDroppedOnTrashLeavesPageAndDatabaseAndStaysGoneAfterRestart() {
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        addShortcut(app("com.example.notes", "Notes"));
        addShortcut(folder("Games", app("com.example.chess", "Chess")));

        // Dropping the folder removes both its view and its row. Only the Notes row remains, and
        // the folder must not come back when the launcher restarts.
        dropOnTrash(launcher, titled(page(launcher, 0), "Games"));
        assertNull(titled(page(launcher, 0), "Games"));
        assertEquals(1, pages(launcher).getCount());
        List<ViewModel> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Notes", rows.get(0)._app.getTitle());
        controller.pause().stop().destroy();

        Launcher next = start().get();
        assertEquals(1, page(next, 0).getChildCount());
        assertNull(titled(page(next, 0), "Games"));
    }

    @Implements(WallpaperManager.class)
    public static class HostWallpaper {
        static Bitmap bitmap;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            HostWallpaper.bitmap = bitmap;
        }

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /** Robolectric's own ShadowWallpaperManager names an SDK 36 class and cannot load on SDK 35. */
    @Test
    @Config(shadows = HostWallpaper.class)
    public void setWallpaperBroadcastPutsWallpaperBehindHome() throws Exception {
        // The wallpaper is set before the broadcast. After the looper idles, the container's
        // background must be a BitmapDrawable wrapping that same bitmap.
        Launcher launcher = start().get();
        Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_SET_WALLPAPER));
        shadowOf(getMainLooper()).idle();
        Drawable background = launcher.findViewById(R.id.container).getBackground();
        assertSame(wallpaper, ((BitmapDrawable) background).getBitmap());
    }
}
