/*
 * Shows one store item and moves a theme from not downloaded to downloaded to applied. onCreate
 * fills the views from the intent and works out downloadStatus, which the action button reads to
 * choose its step and showDownloadStatus turns into the button's label. A download is two calls:
 * requestThemeFile sends the web request, and onResponseReady gets the file list back and starts
 * DownloadThemeTask, whose onPostExecute updates downloadStatus. applyTheme saves the selection
 * and posts an event. The purchase helper needs onActivityResult and onDestroy passed on to it.
 */
package com.elbeto.makook.controller.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.DownloadStatus;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.fragment.ShotFragment;
import com.elbeto.makook.controller.listeners.event.ApplyThemeEvent;
import com.elbeto.makook.controller.server.ListParser;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.controller.util.PurchaseHelper;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.AppSection.App;
import com.elbeto.makook.model.vos.Theme.ThemeFile;
import com.elbeto.makook.model.vos.Theme.ThemeHandler;
import com.elbeto.makook.model.vos.ThemeSection.Screenshot;
import com.elbeto.makook.model.vos.ThemeSection.Theme;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of one store item, a Theme or (with "AppsKey" = "Apps") an App, passed under
 * BaseFragment.PARCELABLE_EXTRA: name, price label, screenshots and one action button.
 */
public class ItemViewActivity extends BaseActivity {

    /**
     * onCreate sets exactly one of theme and app, and the button handler checks app != null to
     * tell the two cases apart.
     */
    private Theme theme;
    private App app;
    private List<Screenshot> screenshots;
    private ViewPager viewPager;
    private Button actionButton;
    /**
     * Stays null for an app, since only the theme branch and the theme download path set or read
     * it.
     */
    private DownloadStatus downloadStatus;
    private PurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_view);

        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        TextView priceTextView = (TextView) findViewById(R.id.priceTextView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        actionButton = (Button) findViewById(R.id.actionButton);
        purchaseHelper = new PurchaseHelper(this);

        // Any other value, or no extra at all, is read as a theme.
        if ("Apps".equals(getIntent().getStringExtra("AppsKey"))) {
            app = getIntent().getParcelableExtra(BaseFragment.PARCELABLE_EXTRA);
            // Must be set before the pager adapter below is made, because both the adapter and the
            // page click handler read this list.
            screenshots = app.screenshot;
            nameTextView.setText(app.appName);
            priceTextView.setText(app.appDescription + "\n" + app.ownerName + " " + app.ownerPhone);
            actionButton.setText(R.string.item_view_open);
        } else {
            theme = getIntent().getParcelableExtra(BaseFragment.PARCELABLE_EXTRA);
            screenshots = theme.screenshot;
            nameTextView.setText(theme.themeName);
            // Same rule as ThemesAdapter: free by price or for a subscriber.
            priceTextView.setText(theme.isFree() || checkSubscription() ? R.string.theme_price_free : R.string.theme_price_premium);
            File themesDir = ThemeHandler.newInstance(mContext).themesDir;
            // Applied is checked first, so a selected theme that is also on disk shows Applied.
            // Either the unpacked folder or the zip counts as downloaded, and these are the same
            // two paths the download task writes and, on failure, deletes.
            if (theme.themeId.equals(CachingUtils.readValues(mContext, Constants.SELECTED_THEME_ID))) {
                downloadStatus = DownloadStatus.APPLIED;
            } else if (new File(themesDir, theme.themeId).exists() || new File(themesDir, theme.themeId + ".zip").exists()) {
                downloadStatus = DownloadStatus.DOWNLOADED;
            } else {
                downloadStatus = DownloadStatus.NOT_DOWNLOADED;
            }
            showDownloadStatus();
        }

        // The state pager adapter makes a new ShotFragment for a page only when it has no saved
        // state for that page.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ShotFragment shotFragment = new ShotFragment();
                Bundle arguments = new Bundle();
                // Each page gets only its screenshot's image address, under the "url" argument.
                arguments.putString("url", screenshots.get(position).image);
                shotFragment.setArguments(arguments);
                return shotFragment;
            }

            @Override
            public int getCount() {
                return screenshots.size();
            }
        });
        // A tap on a screenshot page opens the page shown, full size.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent fullImageIntent = new Intent(mContext, FullImageActivity.class);
                        // Uses the page now shown instead of the fragment f, so the page opened is
                        // always the one on screen. The false flag limits the callback to
                        // fragments this manager holds directly, not fragments nested in them.
                        fullImageIntent.putExtra(BaseFragment.PARCELABLE_EXTRA, screenshots.get(viewPager.getCurrentItem()));
                        startActivity(fullImageIntent);
                    }
                });
            }
        }, false);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app != null) {
                    // Opens the app's address with any activity that handles ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
                } else if (downloadStatus == DownloadStatus.DOWNLOADED) {
                    applyTheme();
                } else if (downloadStatus == DownloadStatus.NOT_DOWNLOADED) {
                    // Premium themes are downloaded only by subscribers; anyone else is sent to the
                    // purchase.
                    if (theme.isFree() || checkSubscription()) {
                        requestThemeFile();
                    } else {
                        purchaseHelper.launchPurchaseFlow(Constants.BEE_PAY_FEATURE_ID);
                    }
                }
            }
        });
    }

    private void showDownloadStatus() {
        // The button is disabled only once the theme is applied. Calling this after a failed
        // download turns the button back on and replaces the downloading label.
        actionButton.setEnabled(downloadStatus != DownloadStatus.APPLIED);
        switch (downloadStatus) {
            case NOT_DOWNLOADED:
                actionButton.setText(R.string.item_view_download);
                break;
            case DOWNLOADED:
                actionButton.setText(R.string.item_view_apply);
                break;
            case APPLIED:
                actionButton.setText(R.string.item_view_applied);
                break;
        }
    }

    /**
     * Asks for the address of the theme's zip made for this screen's size.
     */
    private void requestThemeFile() {
        // The button stays disabled during the request and the download, so a second tap can't
        // start a second download; onPostExecute or downloadFailed restores it.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.item_view_downloading);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RestWebserviceTask rwt = new RestWebserviceTask(mContext, WebserviceType.GET_THEME_FILE, this, RequestMode.LIVE);
        // Sends the request arguments in this order: theme id, user id, screen height, then screen
        // width, all as strings.
        runTask(rwt, theme.themeId, PreferencesHelper.getUserId(mContext),
                String.valueOf(displayMetrics.heightPixels), String.valueOf(displayMetrics.widthPixels));
    }

    @Override
    public void onResponseReady(Response response) {
        super.onResponseReady(response);
        // The result is cast to a list of ThemeFile without a check. A null or empty list counts
        // as a failed download.
        List<ThemeFile> themeFiles = (List<ThemeFile>) response.result;
        if (themeFiles == null || themeFiles.isEmpty()) {
            downloadFailed();
        } else {
            // Only the first file's address is used. The thread pool executor lets this task run
            // without waiting behind tasks on the default serial executor.
            new DownloadThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, themeFiles.get(0).themeFile);
        }
    }

    private void downloadFailed() {
        showDownloadStatus();
        Toast.makeText(mContext, R.string.item_view_download_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the theme as the selected one for BaseActivity and the Launcher, and tells the open
     * screens to restyle.
     */
    private void applyTheme() {
        // saveValues takes the value first and the key second, the same order used in the download
        // task.
        CachingUtils.saveValues(mContext, theme.themeId, Constants.SELECTED_THEME_ID);
        EventBus.getDefault().post(new ApplyThemeEvent(theme.themeId));
        // Through showDownloadStatus, this disables the button with the applied label.
        downloadStatus = DownloadStatus.APPLIED;
        showDownloadStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        purchaseHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        purchaseHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Downloads the zip to the themes folder as <theme id>.zip, unpacks and parses it, and adds
     * the theme to the list the Installed section reads. Answers whether all of it worked.
     */
    private class DownloadThemeTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            ThemeHandler themeHandler = ThemeHandler.newInstance(mContext);
            // Uses the same <id>.zip name that onCreate checks to decide whether the theme is
            // already downloaded.
            File zipFile = new File(themeHandler.themesDir, theme.themeId + ".zip");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream inputStream = connection.getInputStream();
                OutputStream outputStream = new FileOutputStream(zipFile);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                inputStream.close();
                connection.disconnect();

                // A theme that can't be loaded counts as a failure. The throw sends control to the
                // catch block, which deletes the files.
                if (themeHandler.loadTheme(theme.themeId) == null) {
                    throw new Exception("Theme not readable: " + theme.themeId);
                }

                String downloadedString = (String) CachingUtils.readValues(mContext, Constants.FULL_DOWNLOADED_ARRAY);
                // The stored JSON list is read back. If parsing gives null, for example when
                // nothing is stored yet, the list starts empty.
                List<Theme> downloadedThemes = (List<Theme>) new ListParser().parse(Theme.class, downloadedString);
                if (downloadedThemes == null) {
                    downloadedThemes = new ArrayList<>();
                }
                downloadedThemes.add(theme);
                // The whole list, with this theme appended, is written back as JSON with Jackson
                // under the same key.
                CachingUtils.saveValues(mContext, new ObjectMapper().writeValueAsString(downloadedThemes), Constants.FULL_DOWNLOADED_ARRAY);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Left behind, the zip or the (empty) folder would read as downloaded.
                zipFile.delete();
                new File(themeHandler.themesDir, theme.themeId).delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // onPostExecute runs on the main thread, so it can change downloadStatus and the
            // button directly.
            if (downloaded) {
                downloadStatus = DownloadStatus.DOWNLOADED;
                showDownloadStatus();
            } else {
                downloadFailed();
            }
        }
    }
}
