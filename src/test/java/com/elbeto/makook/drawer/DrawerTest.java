/*
 * Drives the apps drawer and folder screens under Robolectric as a user would. Each test installs
 * apps into the shadow package manager, opens AppsActivity or FolderActivity, and feeds raw
 * MotionEvents and back keys to the grids through the helpers at the end. It then checks the grid
 * adapters, the stored page JSON, started intents and broadcasts. setUp first clears the
 * process-wide holders. open waits until page 0 has drawn cells, because pages are filled while
 * background threads work.
 */
package com.elbeto.makook.drawer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elbeto.gridview.DynamicGridView;
import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.AppsActivity;
import com.elbeto.makook.controller.activities.FolderActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.database.DatabaseHelper;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.LauncherUtils;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.view.adapter.AppsPageAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The apps drawer and its folders, driven through touches on the grids. */
@RunWith(AppTestRunner.class)
public class DrawerTest {
    /**
     * The Robolectric application, used for package queries, stored data, broadcasts and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the static singletons left by the previous test; without it, state such as the
        // launcher mode or the shared app model would carry over.
        TestSupport.reset();
    }

    @Test
    public void installedAppsFillScreenSizedPagesAndTapLaunches() throws Exception {
        // Thirteen apps, a to m: twelve fill the first page and App m goes alone to the second,
        // hence 2 pages.
        for (char c = 'a'; c <= 'm'; c++) install("org.app" + c, "App " + c);
        AppsActivity drawer = open();
        ViewPager pager = drawer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Robolectric's 320x470 dp screen holds 3 x 4 cells of 100 dp; the page shows 3 columns and
        // its fourth row inside the grid.
        DynamicGridView first = grid(drawer, 0);
        assertEquals(12, first.getCount());
        assertEquals(3, first.getNumColumns());
        assertTrue(first.getChildAt(11).getBottom() <= first.getHeight());
        assertEquals(asList("App m"), titles(grid(drawer, 1)));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager reports 14 launchable activities, the 13 installed here plus one
        // more, while the saved list of all apps holds only the 13.
        assertEquals(14, app.getPackageManager().queryIntentActivities(main, 0).size());
        assertEquals(13, new JSONArray(LauncherUtils.readData(app, Constants.SAVE_ALL_APPS)).length());
        // Page 0 as stored under APPS_DATA + 0 matches the grid's order.
        assertEquals(titles(grid(drawer, 0)), stored(0));

        LinearLayout indicator = drawer.findViewById(R.id.indicator);
        assertEquals(2, indicator.getChildCount());
        // Switching without animation and then running the looper lets the indicator swap its
        // drawables.
        pager.setCurrentItem(1, false);
        idle(10);
        assertEquals(R.drawable.indicator_not_selected, shadowOf(((ImageView) indicator.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) indicator.getChildAt(1)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0, false);
        idle(10);

        // Cell 2 of page 0 is App c in the sorted order, so the launch must name org.appc.Main.
        tap(grid(drawer, 0), 2);
        Intent launch = shadowOf(drawer).getNextStartedActivity();
        assertEquals(new ComponentName("org.appc", "org.appc.Main"), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void longPressEditsDragReordersAndBackLeaves() throws Exception {
        installAbc();
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        // A long press enters edit mode, which shows the home bar.
        longPress(grid, 0);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.homeView).getVisibility());
        View c = grid.getChildAt(2);
        // Drags App a just inside the left edge of cell 2 and rests 300 ms there; the assert
        // expects c, b, a.
        drag(grid, 0, c.getLeft() + 2, c.getTop() + c.getHeight() / 2f, 300);
        assertEquals(asList("App c", "App b", "App a"), titles(grid));
        back(drawer);
        assertEquals(View.GONE, drawer.findViewById(R.id.homeView).getVisibility());
        assertEquals(LauncherStateEnum.NORMAL_STATE, LauncherSharedData.getSharedData().getStateMode());
        // A fresh drawer shows the same order, so leaving edit mode persisted it.
        assertEquals(asList("App c", "App b", "App a"), titles(grid(open(), 0)));
    }

    @Test
    public void dropsMakeAndFillFolderWhichOpensOverBlurAndDissolves() throws Exception {
        installAbc();
        install("org.appd", "App d");
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        longPress(grid, 0);
        // Cell 1 (App b) onto cell 0 makes the folder; the grid then holds Folder, App c, App d,
        // so the second drop moves App d into it.
        dropOnto(grid, 1, 0);
        dropOnto(grid, 2, 0);
        back(drawer);
        AppsActivity reopened = open();
        grid = grid(reopened, 0);
        assertEquals(asList("Folder", "App c"), titles(grid));
        AppModel folder = (AppModel) grid.getAdapter().getItem(0);
        assertEquals(asList("App a", "App b", "App d"), titles(folder.getAppModels()));

        // Outside edit mode, a tap on the folder starts FolderActivity and puts that same folder
        // object in LauncherSharedData.
        tap(grid, 0);
        Intent started = shadowOf(reopened).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), started.getComponent().getClassName());
        assertSame(folder, LauncherSharedData.getSharedData().getAppModel());
        FolderActivity folderScreen = Robolectric.buildActivity(FolderActivity.class, started).setup().get();
        // A bitmap window background is how the test checks the blurred picture behind the folder.
        assertTrue(folderScreen.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);

        // Edit mode is entered from App c; a tap on the folder then dissolves it, and its apps
        // land after App c.
        longPress(grid, 1);
        tap(grid, 0);
        assertEquals(asList("App c", "App a", "App b", "App d"), titles(grid));
    }

    @Test
    public void editTapUninstallsAppsButNotSystemOnes() throws Exception {
        install("org.appa", "App a");
        install("com.android.x", "Android");
        install("com.google.y", "Google");
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        longPress(grid, 0);
        // Indices are found by title because the grid order need not follow install order; the
        // com.android.x and com.google.y apps start nothing.
        tap(grid, titles(grid).indexOf("Android"));
        tap(grid, titles(grid).indexOf("Google"));
        assertNull(shadowOf(drawer).getNextStartedActivity());
        tap(grid, titles(grid).indexOf("App a"));
        // Only the ordinary app gets an ACTION_DELETE intent for its package.
        Intent delete = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:org.appa"), delete.getData());
    }

    @Test
    public void dragOntoHomeBarMakesShortcut() throws Exception {
        installAbc();
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        longPress(grid, 0);
        // Dropping App b on the home bar sends ADD_SHORTCUT, leaves App b in LauncherSharedData
        // and shows a toast.
        dragToHome(grid, drawer.findViewById(R.id.homeView), 1);
        assertEquals(Constants.ADD_SHORTCUT, last(shadowOf(app).getBroadcastIntents()).getAction());
        assertEquals("App b", LauncherSharedData.getSharedData().getAppModel().getTitle());
        assertEquals(app.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageBroadcastRebuildsPages() throws Exception {
        installAbc();
        AppsActivity drawer = open();
        install("org.appz", "App z");
        // The broadcast alone, with no reopen, must rebuild the open drawer's pages; 100 ms of
        // looper time lets it run.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.appz")));
        idle(100);
        assertEquals(asList("App a", "App b", "App c", "App z"), titles(grid(drawer, 0)));
    }

    @Test
    public void folderShownRenamedAndSavedBackIntoItsPage() throws Exception {
        installAbc();
        // A Launcher is set up before the drawer; the last assert reads the Games shortcut back
        // from DatabaseHelper.
        Robolectric.buildActivity(Launcher.class).setup();
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        longPress(grid, 0);
        dropOnto(grid, 1, 0);
        back(drawer);
        // Edit mode ended with back, so this tap opens the folder instead of dissolving it.
        tap(grid, 0);
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(asList("App a", "App b"), titles((DynamicGridView) folder.findViewById(R.id.gridView)));
        EditText title = folder.findViewById(R.id.titleEditText);
        assertEquals("Folder", title.getText().toString());
        title.setText("Games");
        // IME_ACTION_DONE ends the rename and leaves the title unfocusable.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(title.isFocusable());
        back(folder);
        assertTrue(folder.isFinishing());
        // Back from the folder writes the new name into page 0's stored data and into the drawer
        // grid still open behind it.
        assertEquals(asList("Games", "App c"), stored(0));
        assertEquals(asList("Games", "App c"), titles(grid));
        longPress(grid, 0);
        dragToHome(grid, drawer.findViewById(R.id.homeView), 0);
        // The shortcut of a folder keeps the renamed title as the first view in the database.
        assertEquals("Games", new DatabaseHelper(app).getViews().get(0)._app.getTitle());
    }

    @Test
    public void folderReordersUnpacksUninstallsAndMakesShortcuts() throws Exception {
        installAbc();
        install("org.appd", "App d");
        // Sub is nested inside Box, and Box is set in LauncherSharedData before FolderActivity is
        // built, the same way a tap hands a folder over.
        AppModel sub = folder("Sub", app("org.appc", "App c"), app("org.appd", "App d"));
        LauncherSharedData.getSharedData().setAppModel(folder("Box", app("org.appa", "App a"), app("org.appb", "App b"), sub));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        DynamicGridView grid = folder.findViewById(R.id.gridView);
        longPress(grid, 0);
        View b = grid.getChildAt(1);
        // App a goes just inside the right edge of App b and rests there, so the two swap. The new
        // order is broadcast with SAVE_APP_FILTER and written into the shared folder.
        drag(grid, 0, b.getRight() - 2, b.getTop() + b.getHeight() / 2f, 300);
        assertEquals(asList("App b", "App a", "Sub"), titles(grid));
        assertEquals(Constants.SAVE_APP_FILTER, last(shadowOf(app).getBroadcastIntents()).getAction());
        assertEquals(asList("App b", "App a", "Sub"), titles(LauncherSharedData.getSharedData().getAppModel().getAppModels()));

        // In edit mode a tap on Sub unpacks c and d into Box; the next tap, on App a, asks to
        // uninstall it.
        tap(grid, 2);
        assertEquals(asList("App b", "App a", "App c", "App d"), titles(grid));
        tap(grid, 1);
        assertEquals(Uri.parse("package:org.appa"), shadowOf(folder).getNextStartedActivity().getData());

        // After the unpacking, cell 3 is App d.
        dragToHome(grid, folder.findViewById(R.id.homeView), 3);
        assertEquals(Constants.ADD_SHORTCUT, last(shadowOf(app).getBroadcastIntents()).getAction());
        assertEquals("App d", LauncherSharedData.getSharedData().getAppModel().getTitle());
    }

    @Test
    public void storedPageDropsUninstalledAppsAndItsOrderWins() throws Exception {
        installAbc();
        // The stored order is c, Gone, a, b, and org.gone is not installed: the drawer drops Gone,
        // keeps the stored order and rewrites the page without it.
        savePage(app("org.appc", "App c"), app("org.gone", "Gone"), app("org.appa", "App a"), app("org.appb", "App b"));
        assertEquals(asList("App c", "App a", "App b"), titles(grid(open(), 0)));
        assertEquals(asList("App c", "App a", "App b"), stored(0));
        // App b, installed but missing from this stored page, still shows, after the stored apps.
        savePage(app("org.appc", "App c"), app("org.gone", "Gone"), app("org.appa", "App a"));
        assertEquals(asList("App c", "App a", "App b"), titles(grid(open(), 0)));
    }

    @Test
    public void appsAreEqualByTitleAndActivityAndNeverEqualAFolder() {
        AppModel notes = app("org.notes", "Notes"), twin = app("org.notes", "Notes"), untitled = app("org.notes", null);
        notes.getIntent();
        twin.getIntent();
        untitled.getIntent();
        assertEquals(notes, twin);
        assertNotEquals(notes, folder("Notes"));
        // An app with no title never equals the titled one, even with the same activity.
        assertNotEquals(untitled, notes);
    }

    @Test
    public void recreatedDrawerPagesKeepTheirOwnApps() throws Exception {
        for (char c = 'a'; c <= 'm'; c++) install("org.app" + c, "App " + c);
        ActivityController<AppsActivity> drawer = Robolectric.buildActivity(AppsActivity.class).setup();
        // Waits for page 1 to have cells, so both pages exist before the recreate.
        TestSupport.waitFor(() -> grid(drawer.get(), 1) != null && grid(drawer.get(), 1).getChildCount() > 0);
        drawer.recreate();
        // The pages the system brings back with the no-arg constructor, in their order.
        Fragment second = drawer.get().getSupportFragmentManager().getFragments().get(1);
        assertEquals(asList("App m"), titles((DynamicGridView) second.getView().findViewById(R.id.gridView)));
    }

    @Test
    public void dissolvedNestedFoldersShowEveryApp() throws Exception {
        List<AppModel> apps = new ArrayList<>();
        for (char c = 'a'; c <= 'g'; c++) apps.add(app("org.app" + c, "App " + c));
        for (AppModel app : apps) install(app.getPackageName().toString(), app.getTitle().toString());
        // Page 0 holds one folder, Box: four apps plus the nested Sub with three more.
        savePage(folder("Box", apps.get(0), apps.get(1), apps.get(2), apps.get(3), folder("Sub", apps.get(4), apps.get(5), apps.get(6))));
        AppsActivity drawer = open();
        DynamicGridView grid = grid(drawer, 0);
        longPress(grid, 0);
        // The first tap dissolves Box into a to d followed by Sub, so Sub sits at cell 4 for the
        // second tap.
        tap(grid, 0);
        tap(grid, 4);
        back(drawer);
        assertEquals(titles(apps), titles(grid));
        // All seven apps are laid out as cells, not only held by the adapter.
        assertEquals(7, grid.getChildCount());
    }

    // ---- the host and the gestures

    private static void install(String pkg, String label) {
        TestSupport.installApp(pkg, label);
    }

    private static void installAbc() {
        for (char c = 'a'; c <= 'c'; c++) install("org.app" + c, "App " + c);
    }

    /**
     * Builds a fresh AppsActivity and polls until page 0 has drawn cells, since apps load while
     * background threads work.
     */
    private static AppsActivity open() throws Exception {
        AppsActivity drawer = Robolectric.buildActivity(AppsActivity.class).setup().get();
        TestSupport.waitFor(() -> grid(drawer, 0) != null && grid(drawer, 0).getChildCount() > 0);
        return drawer;
    }

    private static DynamicGridView grid(AppsActivity drawer, int page) {
        AppsPageAdapter pages = (AppsPageAdapter) ((ViewPager) drawer.findViewById(R.id.pager)).getAdapter();
        // Null until the adapter has that page, so waitFor can poll before the pages exist.
        return pages == null || pages.getCount() <= page ? null : (DynamicGridView) pages.getView(page).getView().findViewById(R.id.gridView);
    }

    private static List<String> titles(DynamicGridView grid) {
        List<AppModel> items = new ArrayList<>();
        // Reads the adapter rather than the children, so items not laid out are counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add((AppModel) grid.getAdapter().getItem(i));
        return titles(items);
    }

    private static List<String> titles(List<AppModel> items) {
        List<String> titles = new ArrayList<>();
        for (AppModel item : items) titles.add(item.getTitle().toString());
        return titles;
    }

    private List<String> stored(int page) throws Exception {
        // Page n is stored as JSON text under APPS_DATA + n.
        return titles(LauncherUtils.convertJSONArrayToAppModelArrayList(new JSONArray(LauncherUtils.readData(app, Constants.APPS_DATA + page))));
    }

    private void savePage(AppModel... items) {
        // Positions follow the argument order before the page is saved as page 0.
        for (int i = 0; i < items.length; i++) items[i].setPosition(i);
        LauncherUtils.saveData(app, LauncherUtils.convertAppModelArrayListToJSONArray(new ArrayList<>(asList(items))).toString(), Constants.APPS_DATA + 0);
    }

    private static AppModel app(String pkg, String title) {
        AppModel app = new AppModel();
        app.setTitle(title);
        app.setPackageName(pkg);
        // Uses the same package + ".Main" activity name as installApp, so these models match the
        // installed apps.
        app.setName(pkg + ".Main");
        return app;
    }

    private static AppModel folder(String title, AppModel... apps) {
        AppModel folder = new AppModel();
        folder.setTitle(title);
        folder.setAppModels(new ArrayList<>(asList(apps)));
        return folder;
    }

    private static Intent last(List<Intent> intents) {
        // With no intents this is get(-1), which throws.
        return intents.get(intents.size() - 1);
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; every event is recycled after dispatch and
        // followed by 10 ms of looper time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(10);
    }

    private static float[] centre(DynamicGridView grid, int position) {
        View cell = grid.getChildAt(position);
        // The point is in the grid's own frame, which dispatching to the grid expects.
        return new float[]{cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    private static void tap(DynamicGridView grid, int position) {
        float[] at = centre(grid, position);
        touch(grid, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(grid, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(200);
    }

    private static void longPress(DynamicGridView grid, int position) {
        float[] at = centre(grid, position);
        touch(grid, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Holding 700 ms passes the system long-press timeout before the finger lifts.
        idle(700);
        touch(grid, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(200);
    }

    /** Lifts the item, moves to (x, y), rests there for restMillis and lets go. */
    private static void drag(DynamicGridView grid, int position, float x, float y, long restMillis) {
        float[] at = centre(grid, position);
        touch(grid, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A first 20 px step starts the drag before the jump to the target.
        touch(grid, MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + 20);
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        idle(restMillis);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    private static void dropOnto(DynamicGridView grid, int position, int target) {
        float[] at = centre(grid, target);
        // No rest here: the drop lands on the target, while the reorder tests rest 300 ms.
        drag(grid, position, at[0], at[1], 0);
    }

    private static void dragToHome(DynamicGridView grid, View home, int position) {
        Rect bar = new Rect();
        home.getGlobalVisibleRect(bar);
        int[] origin = new int[2];
        grid.getLocationOnScreen(origin);
        // The bar's screen centre minus the grid's screen origin gives that point in the grid's
        // frame.
        drag(grid, position, bar.centerX() - origin[0], bar.centerY() - origin[1], 0);
    }

    private static void back(Activity activity) {
        // A down and then an up, as a real key press delivers, followed by 100 ms of looper time.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }
}
