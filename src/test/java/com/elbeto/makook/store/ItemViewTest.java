/*
 * Exercises the theme and app detail screen by opening ItemViewActivity with a Theme or App
 * parcelled under BaseFragment.PARCELABLE_EXTRA. It checks the name, the price label, the
 * screenshot pager and the single action button. For a theme the button goes from Download to
 * Apply once the theme is unpacked, and to Applied once it is selected. The tests follow that
 * path, then a failed download, a premium theme with and without a cached subscription, and the
 * app variant that opens a URL. The app and the tests share the themes directory, values cached
 * through CachingUtils and the ApplyThemeEvent recorded in applied.
 */
package com.elbeto.makook.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.AppStoreActivity;
import com.elbeto.makook.controller.activities.FullImageActivity;
import com.elbeto.makook.controller.activities.ItemViewActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.listeners.event.ApplyThemeEvent;
import com.elbeto.makook.controller.server.ListParser;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.AppSection.App;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.ThemeSection.Screenshot;
import com.elbeto.makook.model.vos.ThemeSection.Theme;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ItemViewTest {

    /**
     * Base URL for screenshot images; shot builds each image from it, and the full-image test
     * compares against it.
     */
    private static final String SHOTS = "http://api.example/img/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Directory downloaded themes are expected to be unpacked into; tests check it for created
     * files or for staying empty.
     */
    private File themesDir;
    /**
     * Theme id from the latest ApplyThemeEvent, null until one is posted.
     */
    private String applied;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Mode 0 is MODE_PRIVATE; getDir creates the directory if absent, so later list() calls
        // return an array rather than null.
        themesDir = context.getDir(Constants.THEMES_DIR, 0);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onApplyTheme(ApplyThemeEvent event) {
        applied = event.themeId;
    }

    @Test
    public void freeThemeShowsItsShotsDownloadsUnpacksAndApplies() throws Exception {
        // Price "0.00" is expected to read "Free"; the pager count of 2 matches the two
        // screenshots theme() adds.
        ItemViewActivity item = open(theme("101", "Aurora", "0.00"));
        assertEquals("Aurora", text(item, R.id.nameTextView));
        assertEquals("Free", text(item, R.id.priceTextView));
        assertEquals(2, ((ViewPager) item.findViewById(R.id.viewPager)).getAdapter().getCount());

        Button action = item.findViewById(R.id.actionButton);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        // The button is expected to be disabled straight after the tap, while the download runs.
        assertFalse(action.isEnabled());
        // Text turning to Apply is taken as the download having finished.
        TestSupport.waitFor(() -> "Apply".contentEquals(action.getText()));
        // Theme 101 is expected to unpack under 101/aurora, with file.json inside.
        assertTrue(new File(themesDir, "101/aurora/file.json").isFile());
        // The downloaded list is cached as a JSON string and parsed back into Theme objects; the
        // new theme is expected first.
        List<Theme> installed = (List<Theme>) new ListParser().parse(Theme.class, (String) CachingUtils.readValues(context, Constants.FULL_DOWNLOADED_ARRAY));
        assertEquals("101", installed.get(0).themeId);

        // A second tap now applies: the id is saved as selected, the event is posted and the
        // button locks as Applied, all before this method returns, as no wait precedes the
        // asserts.
        action.performClick();
        assertEquals("101", CachingUtils.readValues(context, Constants.SELECTED_THEME_ID));
        assertEquals("101", applied);
        assertEquals("Applied", action.getText().toString());
        assertFalse(action.isEnabled());
        // After Launcher has run with theme 101 selected, the web store is still expected to show
        // the default bkg drawable.
        Robolectric.buildActivity(Launcher.class).setup();
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        assertEquals(R.drawable.bkg, shadowOf(store.findViewById(R.id.container).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tappedScreenshotOpensFullImageWhichShowsIt() throws Exception {
        ItemViewActivity item = open(theme("101", "Aurora", "0.00"));
        ((ViewPager) item.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        Intent full = shadowOf(item).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(SHOTS + "shot_1.png", ((Screenshot) full.getParcelableExtra(BaseFragment.PARCELABLE_EXTRA)).image);

        FullImageActivity fullImage = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        ImageView image = fullImage.findViewById(R.id.imageView);
        // Glide loads asynchronously, so the wait ends when the image view holds a Glide bitmap
        // drawable.
        TestSupport.waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void premiumThemeWithoutSubscriptionStartsThePurchaseAndDownloadsNothing() throws Exception {
        // A subscription that ended in 2000 counts as expired, so the 1.99 theme stays Premium.
        subscribe("2000-01-01 00:00:00");
        ItemViewActivity item = open(theme("104", "Night Sky", "1.99"));
        assertEquals("Premium", text(item, R.id.priceTextView));
        Button action = item.findViewById(R.id.actionButton);
        action.performClick();
        // Instead of a download, the tap is expected to show the payment library's pay-via
        // chooser, whose title comes from that library's string resource.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(item.getString(com.vellelio.beepay.R.string.com_beepay_payVia_title), shadowOf(chooser).getTitle().toString());
        assertEquals("Download", action.getText().toString());
        // Comparing with an empty array checks the directory exists and holds nothing; list() on a
        // missing directory gives null and fails.
        assertArrayEquals(new String[0], themesDir.list());
    }

    @Test
    public void subscriberGetsPremiumThemeAsFreeAndDownloadsIt() throws Exception {
        // An end date in 2999 makes the subscription active, so the 1.99 theme is priced Free and
        // downloads with no payment step.
        subscribe("2999-01-01 00:00:00");
        ItemViewActivity item = open(theme("104", "Night Sky", "1.99"));
        assertEquals("Free", text(item, R.id.priceTextView));
        Button action = item.findViewById(R.id.actionButton);
        action.performClick();
        TestSupport.waitFor(() -> "Apply".contentEquals(action.getText()));
        // Theme 104 is expected to unpack under 104/dunes.
        assertTrue(new File(themesDir, "104/dunes/file.json").isFile());
    }

    @Test
    public void failedDownloadLeavesTheButtonUsableAndSaysSo() throws Exception {
        // Id 999 is one the download is expected to fail for.
        ItemViewActivity item = open(theme("999", "Unknown", "0.00"));
        Button action = item.findViewById(R.id.actionButton);
        action.performClick();
        // The button becoming enabled again marks the failed download as finished.
        TestSupport.waitFor(() -> action.isEnabled());
        assertEquals("Download", action.getText().toString());
        assertEquals(item.getString(R.string.item_view_download_failed), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[0], themesDir.list());
    }

    @Test
    public void statusFollowsAppliedAndDownloadedThemes() throws Exception {
        // Marking 101 as selected before opening makes its button start as Applied and disabled.
        CachingUtils.saveValues(context, "101", Constants.SELECTED_THEME_ID);
        Button applied101 = open(theme("101", "Aurora", "0.00")).findViewById(R.id.actionButton);
        assertEquals("Applied", applied101.getText().toString());
        assertFalse(applied101.isEnabled());

        // A directory named after the id is enough for 102 to count as downloaded, so its button
        // starts at Apply without any download.
        assertTrue(new File(themesDir, "102").mkdir());
        Button downloaded102 = open(theme("102", "Desert Dunes", "0.00")).findViewById(R.id.actionButton);
        assertEquals("Apply", downloaded102.getText().toString());
        downloaded102.performClick();
        assertEquals("102", applied);
        assertEquals("102", CachingUtils.readValues(context, Constants.SELECTED_THEME_ID));
    }

    @Test
    public void appShowsItsDetailsAndOpensItsUrl() throws Exception {
        App app = new App();
        app.appName = "Quran Reader";
        app.appDescription = "Reads the Quran";
        app.ownerName = "Reader Ltd";
        app.ownerPhone = "+20 100 000";
        app.url = "market://details?id=example.quran.reader";
        app.screenshot.add(shot("shot_1.png"));
        // With AppsKey set to Apps the screen is expected to show the app form, where the price
        // field holds the description, a newline, then owner name and phone joined by a space.
        Intent intent = new Intent(context, ItemViewActivity.class).putExtra(BaseFragment.PARCELABLE_EXTRA, app).putExtra("AppsKey", "Apps");
        ItemViewActivity item = Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get();
        assertEquals("Quran Reader", text(item, R.id.nameTextView));
        assertEquals("Reads the Quran\nReader Ltd +20 100 000", text(item, R.id.priceTextView));
        Button action = item.findViewById(R.id.actionButton);
        assertEquals("Open", action.getText().toString());
        // Open is expected to fire ACTION_VIEW for app.url, which Robolectric records rather than
        // launching.
        action.performClick();
        Intent view = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.url), view.getData());
    }

    /**
     * setup() runs create, start and resume, so the returned activity is already laid out with the
     * theme bound.
     */
    private ItemViewActivity open(Theme theme) {
        Intent intent = new Intent(context, ItemViewActivity.class).putExtra(BaseFragment.PARCELABLE_EXTRA, theme);
        return Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get();
    }

    private static Theme theme(String id, String name, String price) {
        Theme theme = new Theme();
        theme.themeId = id;
        theme.themeName = name;
        theme.themePrice = price;
        theme.screenshot.add(shot("shot_1.png"));
        theme.screenshot.add(shot("shot_2.png"));
        return theme;
    }

    private static Screenshot shot(String name) {
        Screenshot shot = new Screenshot();
        shot.image = SHOTS + name;
        return shot;
    }

    /**
     * Caches a successful check (error 0) with the given end date under CHECK_SUB; a past date
     * leaves premium themes Premium and a future one makes them Free.
     */
    private void subscribe(String endDate) {
        CheckSubscriptionResponse subscription = new CheckSubscriptionResponse();
        subscription.error = 0;
        subscription.endDate = endDate;
        CachingUtils.saveValues(context, subscription, "CHECK_SUB");
    }

    private static String text(ItemViewActivity item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
