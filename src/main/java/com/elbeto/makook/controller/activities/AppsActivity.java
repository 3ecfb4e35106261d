/*
 * Shows the device's launchable apps as pages of fixed-size grids in a swipeable pager, with a row
 * of page indicator dots. init sizes the grid from the screen in cells of 100 dp and registers for
 * package broadcasts. It then loads the app list in a background task, either from JSON saved in
 * preferences or by querying the PackageManager. fillApps cuts the list into pages of appsAvail
 * apps, builds one AppsPageFragment per page, resets the pager and redraws the dots. The package
 * receiver repeats this from a fresh device scan, and edit mode is read from LauncherSharedData
 * and left through stopEditing on back press or a package change.
 */
package com.elbeto.makook.controller.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.elbeto.makook.R;
import com.elbeto.makook.controller.enums.LauncherStateEnum;
import com.elbeto.makook.controller.fragment.AppsPageFragment;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.LauncherUtils;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.CustomViewPager;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.view.adapter.AppsPageAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class AppsActivity extends BaseActivity {
	private LinearLayout indicatorLayout;
	private int current_page;
	private AppsPageAdapter mPagerAdapter;
	private ArrayList<AppModel> mApplications;
	private CustomViewPager mPager;
	private ProgressDialog loadingAppsBar;
	/**
	 * Apps per page, equal to cellInRows times rowsNumber as set in init; every page except
	 * possibly the last holds exactly this many.
	 */
	private int appsAvail;
	private int cellInRows;
	private int rowsNumber;
	private ProgressBar progressBar;
	private Timer _timer;
	private LinearLayout homeLinearLayout;

	/**
	 * LinkedHashSet drops later duplicates, as judged by AppModel's equals and hashCode, while
	 * keeping the first occurrences in their original order.
	 */
	public static List<AppModel> getNoDuplicated(List<? extends AppModel> list) {
		Set<AppModel> set = new LinkedHashSet<AppModel>(list);
		return new ArrayList<AppModel>(set);
	}

	/**
	 * to get The satatus bar height
	 * 
	 * @param context
	 */
	public static int getStatusBarHeight(Context context) {
		// Stays 0 when the platform defines no status_bar_height dimension, so no height is
		// subtracted.
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();
	/**
	 * Holds the pages as built by the latest fillApps; the package receiver rebuilds its fragments
	 * without updating this list.
	 */
	private ArrayList<ArrayList<AppModel>> pagesArrayLists;

	public ArrayList<ArrayList<AppModel>> getPagesArrayLists() {
		return pagesArrayLists;
	}

	public void setPagesArrayLists(ArrayList<ArrayList<AppModel>> pagesArrayLists) {
		this.pagesArrayLists = pagesArrayLists;
	}

	/** The columns and rows a page is counted with; each page grid shows them. */
	public int getCellInRows() {
		return cellInRows;
	}

	public int getRowsNumber() {
		return rowsNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);
		init();
	}

	/**
	 * to init Things
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		registerIntentReceivers();
		containerRelativeLayout = ((RelativeLayout) findViewById(R.id.container));

		containerRelativeLayout.setClipChildren(false);
		containerRelativeLayout.setClipToPadding(false);

		progressBar = ((ProgressBar) findViewById(R.id.progressBar));

		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setBackgroundColor(Color.parseColor("#00000000"));
		LauncherSharedData.getSharedData().setCustomViewPager(mPager);
		homeLinearLayout = (LinearLayout) findViewById(R.id.homeView);
		homeLinearLayout.setVisibility(View.GONE);

		// Keeps up to five pages on each side of the current one alive, so swiping does not
		// recreate nearby page fragments.
		mPager.setOffscreenPageLimit(5);

		mPagerAdapter = new AppsPageAdapter(getSupportFragmentManager());

		mPager.setPageTransformer(true, new TabletTransformer());
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While dragging, position is the leftmost visible page, so the highlighted dot
				// follows the swipe before the page settles.
				current_page = position;

				Drawable selected = getResources().getDrawable(
						R.drawable.indicator_selected);
				Drawable notSeleted = getResources().getDrawable(
						R.drawable.indicator_not_selected);

				// An empty theme path keeps the bundled indicator drawable; otherwise the image is
				// loaded from the file at that path.
				if (!currentTheme.getIndicator_selected().isEmpty()) {
					selected = Drawable.createFromPath(currentTheme
							.getIndicator_selected());
				}

				if (!currentTheme.getIndicator_notselected().isEmpty()) {
					notSeleted = Drawable.createFromPath(currentTheme
							.getIndicator_notselected());
				}

				for (int x = 0; x < mPagerAdapter.getCount(); x++) {
					final ImageView img = (ImageView) indicatorLayout
							.getChildAt(x);
					if (img != null) {
						img.setImageDrawable(notSeleted);
						if (x == position) {
							img.setImageDrawable(selected);
						}
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// Published through LauncherSharedData so other launcher components can see
				// whether the pager is idle, being dragged or settling.
				LauncherSharedData.getSharedData().setScrollingState(state);

			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;
		int statusBar_height = getStatusBarHeight(getApplicationContext());
		int required_height = displayHeight - statusBar_height;

		float dps = getResources().getDisplayMetrics().density;
		// Cells are 100 dp squares; for example, density 2.0 gives 200 px. A 1080 by 1920 screen
		// with a 50 px status bar then gives round(5.4) = 5 columns, round(1870 / 200 = 9.35) = 9
		// rows, and 45 apps per page.
		float cell_width_height = 100 * dps;// 100 dp in pixels
		cellInRows = Math.round(displayWidth / cell_width_height);
		rowsNumber = Math.round(required_height / cell_width_height);
		appsAvail = cellInRows * rowsNumber;

		// init runs only from onCreate, so on a new instance the list is still null and the apps
		// load in the background task.
		if (mApplications == null) {
			new LoadApplicationsAsynctask().execute("");
		} else {
			fillApps();
		}
		loadTheme();
	}

	/**
	 * to Loading apps From Device and save it to shared preferences.
	 */
	private void getAppsFromDevice() {

		// Only activities that answer MAIN with the LAUNCHER category are listed, and this app's
		// own package is skipped.
		final PackageManager manager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent,
				0);
		if (apps != null) {
			final int count = apps.size();
			if (mApplications == null) {
				// The existing list is reused and cleared, so references to it see the new
				// contents.
				mApplications = new ArrayList<AppModel>(count);
			}
			mApplications.clear();

			for (int i = 0; i < count; i++) {
				ResolveInfo info = apps.get(i);
				if (!info.activityInfo.packageName.equals("com.elbeto.makook")) {
					AppModel application = new AppModel();
					application.setTitle(info.loadLabel(manager));
					application.setPackageName(info.activityInfo.packageName);
					application.setName(info.activityInfo.name);
					mApplications.add(application);
				}
			}
		}
		// Saving under SAVE_ALL_APPS lets loadApplications read the list back as JSON instead of
		// querying the device again.
		LauncherUtils.saveData(this,
				LauncherUtils.convertAppModelArrayListToJSONArray(mApplications)
						.toString(), Constants.SAVE_ALL_APPS);
	}

	public class LoadApplicationsAsynctask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bar stays visible until fillApps' global layout listener hides it, after the
			// pager has laid out its pages.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// loadApplications(true) runs fillApps here on the task's worker thread, which is why
			// fillApps posts its adapter and pager updates with runOnUiThread.
			loadApplications(true);
			return null;

		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
		}
	}

	/**
	 * to Fill apps
	 */
	private void fillApps() {
		int prev_id = 0;
		mPagerAdapter.reset();

		runOnUiThread(new Runnable() {
			public void run() {
				mPagerAdapter.notifyDataSetChanged();
			}
		});

		current_page = 0;

		int pageNum = 0;
		pagesArrayLists = new ArrayList<ArrayList<AppModel>>();
		// Each outer pass takes the next appsAvail apps; for example, 100 apps at 45 per page give
		// pages of 45, 45 and 10, numbered 0 to 2. An empty list yields no pages and no dots.
		for (prev_id = 0; prev_id < mApplications.size();) {
			ArrayList<AppModel> newList = new ArrayList<AppModel>(0);
			for (int i = 0; i < appsAvail && prev_id < mApplications.size(); i++) {
				newList.add(i, mApplications.get(prev_id));
				prev_id += 1;
				Log.i("title", String.valueOf(newList.get(i).getTitle()));
			}
			pagesArrayLists.add(newList);
			final AppsPageFragment newPage = new AppsPageFragment(newList,
					containerRelativeLayout, homeLinearLayout, pageNum);
			pageNum += 1;

			mPagerAdapter.addView(newPage);
		}

		runOnUiThread(new Runnable() {
			public void run() {
				mPagerAdapter.notifyDataSetChanged();
				// Setting the adapter to null and back makes the pager drop its old page fragments
				// and build the new ones.
				mPager.setAdapter(null);
				mPager.setAdapter(mPagerAdapter);
				drawIndicators();
			}
		});

		mPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						progressBar.setVisibility(View.GONE);
						// The listener removes itself, so the progress bar is hidden only after
						// the first layout following this fill.
						mPager.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);

					}
				});

	}

	/**
	 * to draw the indicators
	 */
	private void drawIndicators() {

		// Old dots are cleared first, so there is always exactly one dot per adapter page, with
		// the one at current_page highlighted.
		indicatorLayout.removeAllViewsInLayout();

		Drawable selected = getResources().getDrawable(
				R.drawable.indicator_selected);
		Drawable notSeleted = getResources().getDrawable(
				R.drawable.indicator_not_selected);

		if (!currentTheme.getIndicator_selected().isEmpty()) {
			selected = Drawable.createFromPath(currentTheme
					.getIndicator_selected());
		}

		if (!currentTheme.getIndicator_notselected().isEmpty()) {
			notSeleted = Drawable.createFromPath(currentTheme
					.getIndicator_notselected());
		}

		for (int x = 0; x < mPagerAdapter.getCount(); x++) {
			final ImageView img = new ImageView(getApplicationContext());
			img.setImageDrawable(notSeleted);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(15, 0, 0, 0);
			img.setLayoutParams(layoutParams);

			if (x == current_page) {
				img.setImageDrawable(selected);
			}

			indicatorLayout.addView(img, x);
		}

	}

	/**
	 * method to load the apps
	 * 
	 * @param m
	 */
	public void loadApplications(boolean m) {
		// With m true the method does nothing once the list is loaded, and on first load it fills
		// the pager. With m false it always reloads the list and leaves the pager untouched.
		if (!m || mApplications == null) {
			if (LauncherUtils.readData(this, Constants.SAVE_ALL_APPS) == null) {
				getAppsFromDevice();
			} else {
				try {
					mApplications = LauncherUtils
							.convertJSONArrayToAppModelArrayList(new JSONArray(
									LauncherUtils.readData(this,
											Constants.SAVE_ALL_APPS)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (m) {
				fillApps();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elbeto.makook.custom.BaseActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (mPagerAdapter.getCount() > 0) {
			final AppsPageFragment currentPage = mPagerAdapter
					.getView(current_page);
			// In edit mode with a current page, back leaves editing and restores the pager scale
			// and home overlay instead of closing the activity.
			if (LauncherSharedData.getSharedData().getStateMode() == LauncherStateEnum.EDIT_STATE
					&& currentPage != null) {

				currentPage.stopEditing();
				mPager.setScaleX(1f);
				mPager.setScaleY(1f);
				homeLinearLayout.setVisibility(View.GONE);
				homeLinearLayout.setBackgroundColor(0x44000000);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onDestroy() {

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}

		// Pairs with registerReceiver in init; this runs once per instance, since init is called
		// only from onCreate.
		unregisterReceiver(mApplicationsReceiver);
		super.onDestroy();

	}

	/**
	 * to register Intent Receivers
	 */
	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);

	}

	/**
	 * class has All method to handle receiving package apps
	 * 
	 */
	private class ApplicationsIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("", "marlo ApplicationsIntentReceiver");

			// The receiver runs on the main thread, so it rebuilds the pages directly without
			// runOnUiThread.
			final AppsPageFragment currentPage = mPagerAdapter
					.getView(current_page);

			if (LauncherSharedData.getSharedData().getStateMode() == LauncherStateEnum.EDIT_STATE
					&& currentPage != null) {
				currentPage.stopEditing();

			}

			// A package change always triggers a fresh device scan, which also overwrites the
			// saved JSON list, rather than reading the old saved data.
			getAppsFromDevice();

			int prev_id = 0;
			mPagerAdapter.reset();
			mPagerAdapter.notifyDataSetChanged();

			int pageNum = 0;
			for (prev_id = 0; prev_id < mApplications.size();) {
				ArrayList<AppModel> newList = new ArrayList<AppModel>(0);
				for (int i = 0; i < appsAvail && prev_id < mApplications.size(); i++) {
					newList.add(i, mApplications.get(prev_id));
					prev_id += 1;
					
				}
				getNoDuplicated(newList);
				final AppsPageFragment newPage = new AppsPageFragment(newList,
						containerRelativeLayout, homeLinearLayout, pageNum);
				mPagerAdapter.addView(newPage);
				pageNum += 1;

			}
			mPagerAdapter.notifyDataSetChanged();
			mPager.setAdapter(null);
			mPager.setAdapter(mPagerAdapter);
			// The pager returns to the page index it showed before the rebuild.
			mPager.setCurrentItem(current_page);

			// Saves null under APPS_DATA plus the current page index, so that page's stored data
			// no longer reflects the old app list.
			LauncherUtils.saveData(AppsActivity.this, null, Constants.APPS_DATA
					+ current_page);

			drawIndicators();

		}
	}

	/**
	 * to return the content
	 */
	public RelativeLayout getContainerRelativeLayout() {
		return containerRelativeLayout;
	}

	/**
	 * to set the content
	 * 
	 * @param containerRelativeLayout
	 */
	public void setContainerRelativeLayout(
			RelativeLayout containerRelativeLayout) {
		this.containerRelativeLayout = containerRelativeLayout;
	}

	/**
	 * to return the home
	 */
	public LinearLayout getHomeLinearLayout() {
		return homeLinearLayout;
	}

	/**
	 * to set the home
	 * 
	 * @param homeLinearLayout
	 */
	public void setHomeLinearLayout(LinearLayout homeLinearLayout) {
		this.homeLinearLayout = homeLinearLayout;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The home overlay is hidden in normal mode and shown in any other state when the activity
		// comes back to the foreground.
		if (LauncherSharedData.getSharedData().getStateMode() == LauncherStateEnum.NORMAL_STATE) {
			homeLinearLayout.setVisibility(View.GONE);
		} else {
			homeLinearLayout.setVisibility(View.VISIBLE);

		}
	}

}
