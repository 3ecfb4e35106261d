/*
 * Runs a home screen: a ViewPager of pages holding app shortcuts, folders and app widgets, each
 * stored as a DatabaseHelper row whose row id also becomes the view id, so a view can later be
 * matched to its row. A long press starts a drag that shrinks the pager and shows a trash area,
 * and a drop there removes both the view and its row. The theme stored in shared preferences
 * drives the page indicator images, the background, and an optional animated image. A Timer steps
 * that image through frames via MyHandler, and the accelerometer can make it drift. At start-up
 * the activity also runs GCM registration and, when the handler fires while online, posts the
 * device to a web service.
 */
package com.elbeto.makook.controller.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.database.DatabaseHelper;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.fragment.HomeSlidePageFragment;
import com.elbeto.makook.controller.gcm.GCMRegistrar;
import com.elbeto.makook.controller.gcm.GcmPrefs;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.DateHigri;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.controller.util.LauncherUtils;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.custom.CustomAppWidgetHost;
import com.elbeto.makook.custom.CustomAppWidgetHostView;
import com.elbeto.makook.custom.FolderGridView;
import com.elbeto.makook.custom.ZoomOutPageTransformer;
import com.elbeto.makook.model.vos.AnimatedModel;
import com.elbeto.makook.model.vos.AppModel;
import com.elbeto.makook.model.vos.PeriodModel;
import com.elbeto.makook.model.vos.User;
import com.elbeto.makook.model.vos.Theme.ThemeModel;
import com.elbeto.makook.model.vos.ViewModel;
import com.elbeto.makook.view.adapter.FolderAdapter;
import com.elbeto.makook.view.adapter.HomeSlidePagerAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class Launcher extends BaseActivity implements View.OnLongClickListener,
		View.OnDragListener , SensorEventListener,android.view.View.OnClickListener {
	
	/**
	 * Screen density in dpi, filled in by initValues from the default display.
	 */
	public static int density;
	private CustomAppWidgetHost mAppWidgetHost;
	private AppWidgetManager mAppWidgetManager;
	private ViewPager mPager;
	private HomeSlidePagerAdapter mPagerAdapter;
	/**
	 * Registered in registerIntentReceivers and unregistered in onDestroy, so the registration
	 * lasts for the activity's whole life.
	 */
	private final BroadcastReceiver mAddShortCutReciever = new ShortCutReciever();
	private final BroadcastReceiver mWallpaperReceiver = new WallpaperIntentReceiver();
	private RelativeLayout _container;
	public String loadedTheme="";
	public ThemeModel currentTheme=null;
	/**
	 * Static and replaced on each initValues call; saveView, removeView and loadViews all go
	 * through it.
	 */
	private static DatabaseHelper myDB;
	private LinearLayout _trash;
	File themesDir;
	SensorManager sensorManager =null;
	/**
	 * Non-null only while an animation is scheduled; handleAnimatedTheme, onPause, onStop and
	 * onDestroy cancel it and set it back to null.
	 */
	private Timer _timer;
	SharedPreferences prefs;
	IntentFilter gcmFilter;
	ArrayList<ViewModel> currentViews=new ArrayList<ViewModel>();
	/**
	 * Shared image state: TickClass advances it on the Timer thread and MyHandler reads and clamps
	 * it on the UI thread; onClick also passes it to AppsActivity as the "index" extra.
	 */
	public static Boolean test=true;
	private String regId ="";
	private String broadcastMessage="No broadcast message";
	/**
	 * Set by onLongClick and read by onDrag and onBackPressed to restore the view's alpha or
	 * remove it.
	 */
	View beingDragged;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Frame index for the animated object.
	 */
	private int _index=0;
	private String LOG_TAG="LAUNCHER_LOG";
	/**
	 * Set from the theme's animated object; onSensorChanged moves the object only while this is
	 * true, and onResume re-registers the accelerometer when it is.
	 */
	private Boolean objectIsFloating=false;
	/**
	 * Page the pager last reported in onPageScrolled; drawIndicators, onDrag and addToPages all
	 * work relative to it.
	 */
	private int current_page=0;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Forces the AsyncTask class to load here on the UI thread before any later use; a
			// failure is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_launcher);
		// gcmHandler is passed in, so registerClient runs when the registrar messages it.
		new GCMRegistrar().doGcmWork(mContext, gcmHandler);
		initValues();
		initViews();
	}
	
	private void initValues() {
	
		// Receivers go first so shortcut and wallpaper broadcasts are caught from the very start.
		registerIntentReceivers();
		
		prefs = getSharedPreferences(Constants.SHARED_PREFS_FILE,Context.MODE_PRIVATE);
		
		// Publishes this activity through the shared data singleton.
		LauncherSharedData.getSharedData().setLauncher(this);

		myDB =new DatabaseHelper(getApplicationContext());
		
		mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new CustomAppWidgetHost(this, Constants.APPWIDGET_HOST_ID);
        
		// Created on the UI thread, so it runs TickClass's messages on the main looper and may
		// touch views.
		handler=new MyHandler();
		_container = ((RelativeLayout)findViewById(R.id.container));
		_container.setVisibility(View.VISIBLE);

		_trash = ((LinearLayout)findViewById(R.id.trash));
		_trash.setVisibility(View.GONE);

		// Only the trash area listens for drag events, so onDrag sees just drags that pass over or
		// end on it.
		_trash.setOnDragListener(this);
	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density=metrics.densityDpi;

		gcmFilter = new IntentFilter();
		gcmFilter.addAction("GCM_RECEIVED_ACTION");
		
		themesDir = getApplicationContext().getDir(Constants.THEMES_DIR,Context.MODE_PRIVATE);
		// Makes the private themes directory if it is missing; ThemeModel instances in onResume
		// are built from this path.
		if(!themesDir.exists()){
			themesDir.mkdir();
		}

		prefs.getString(Constants.CURRENT_THEME, "");

		loadTheme();
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new HomeSlidePagerAdapter(getSupportFragmentManager());
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Updates the existing indicator children rather than rebuilding them; every dot
				// gets the unselected image and the one at position gets the selected image.
				LinearLayout indicatorLayout=(LinearLayout)Launcher.this.findViewById(R.id.indicator);
				Launcher.this.current_page=position;
				Drawable selected=getResources().getDrawable(R.drawable.indicator_selected);
				Drawable notSeleted=getResources().getDrawable(R.drawable.indicator_not_selected);
				// Theme images replace the built-in drawables only when their paths are non-empty.
				if(currentTheme!=null){
					if(!LauncherSharedData.getSharedData().getCurrentTheme(Launcher.this).getIndicator_selected().isEmpty())
					selected=Drawable.createFromPath(LauncherSharedData.getSharedData().getCurrentTheme(Launcher.this).getIndicator_selected());
					if(!LauncherSharedData.getSharedData().getCurrentTheme(Launcher.this).getIndicator_notselected().isEmpty())
					notSeleted=Drawable.createFromPath(LauncherSharedData.getSharedData().getCurrentTheme(Launcher.this).getIndicator_notselected());
				}
				for (int x=0;x<mPagerAdapter.getCount();x++) {
					ImageView img=((ImageView)indicatorLayout.getChildAt(x));
					if(img!=null && notSeleted!=null)
					img.setImageDrawable(notSeleted);
					if(x==position){
						img.setImageDrawable(selected);
					}
				}
					
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		 
		// The pager starts with a single page at index 0; addToPages appends more as pages fill.
		mPagerAdapter.insertView(new HomeSlidePageFragment(0, 3),0);
        mPager.setAdapter(mPagerAdapter);
        // Must follow setAdapter, since the dot count comes from mPagerAdapter.getCount().
        drawIndicators();
        
        Handler trashHandler=new Handler();
        // Saved views are restored 500 ms later, after the pager and its first fragment have had
        // time to be set up.
        trashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadViews();			
			}
		}, 500);
	}

	private void initViews() {
		
		// Each dock button routes to onClick, which dispatches on the view id.
		findViewById(R.id.BtnPhone).setOnClickListener(this);
		findViewById(R.id.BtnApps).setOnClickListener(this);
		findViewById(R.id.BtnContacts).setOnClickListener(this);
		findViewById(R.id.BtnMsgs).setOnClickListener(this);
		findViewById(R.id.BtnWeb).setOnClickListener(this);
		findViewById(R.id.storeButton).setOnClickListener(this);
	}
	
	private void registerIntentReceivers() {

		// On a wallpaper change broadcast, WallpaperIntentReceiver copies the system wallpaper
		// onto the container.
		registerReceiver(mWallpaperReceiver, new IntentFilter("android.intent.action.SET_WALLPAPER"));
		registerReceiver(mAddShortCutReciever, new IntentFilter(Constants.ADD_SHORTCUT));
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Moves the floating object from accelerometer readings. Both axes are offset by 2.0; X is
	 * subtracted and Y is added. A move is applied only if the object stays fully on screen. For
	 * example, with x = 1.0 and the object at X = 100, the shifted value is 3.0 and the object
	 * moves to 97, but only if 97 > 0 and 97 plus its width is less than the screen width.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
         // check sensor type
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            // assign directions
            float x=event.values[0];
            float y=event.values[1];
            ImageView aObject = ((ImageView)findViewById(R.id.animatedObject));
    		if(aObject.getVisibility()==View.VISIBLE && objectIsFloating){	
    			DisplayMetrics metrics = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(metrics);
    			
               // The +2.0 offset is added before the bounds test, so even a zero reading moves the
               // object by 2 pixels per event.
               x=(float) (x+2.0);
               y=(float) (y+2.0);
               if( aObject.getX() - x > 0&&  aObject.getX() - x + aObject.getWidth() < metrics.widthPixels){
               aObject.setX(aObject.getX() - x);
               }
              
               if( aObject.getY() + y > 0 &&  aObject.getY() + y + aObject.getHeight() < metrics.heightPixels){
               aObject.setY(aObject.getY() + y);
               }
    		}
        }
        
	}


	private MyHandler handler;
	/**
	 * Rebuilds the animated theme state: it hides and resets the object and stops any timer, then,
	 * for an animation theme with slots, picks the first slot whose today's from–to range contains
	 * now. It then applies that slot's background and, if the slot is allowed, shows and places
	 * the animated object. A Hijri object gets one fixed image, while other types start the Timer.
	 * Nothing after the reset happens when no slot matches, so the object stays hidden.
	 */
	public void handleAnimatedTheme(){
		
		ImageView aObject = ((ImageView)findViewById(R.id.animatedObject));
		aObject.setTranslationX(0);
		aObject.setTranslationY(0);
		aObject.setVisibility(View.GONE);
		if (_timer!=null){
			_timer.cancel();
			_timer=null;
		}
		// currentTheme must be non-null here; onResume sets it before calling this method.
		if(currentTheme.getType()==ThemeModel.THEME_ANIMATION && currentTheme.getSlots().size()>0){

			SimpleDateFormat full=new SimpleDateFormat("yyyy/MM/DD HH:mm",Locale.ENGLISH);
			SimpleDateFormat mday=new SimpleDateFormat("yyyy/MM/DD",Locale.ENGLISH);
			PeriodModel currentPeriod=null;
			Date now=new Date();
			//choose period
			for(int i=0;i<currentTheme.getSlots().size();i++){
				PeriodModel _period= currentTheme.getSlots().get(i);
				// Builds full date-times from today's date plus the slot's time strings, so every
				// slot is read as a range within the current day.
				String from=mday.format(new Date())+" "+_period.getFrom();
				String to=mday.format(new Date())+" "+_period.getTo();
				try {
					Date fromD=full.parse(from);
					Date toD=full.parse(to);
					// Both ends are inclusive, and break keeps the first matching slot when slots
					// overlap.
					if(now.compareTo(fromD)>=0 && now.compareTo(toD)<=0){
						currentPeriod=_period;
						break;
					}
				}catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(currentPeriod!=null){
				//choose bg
				if(currentPeriod.bg.get("type").equals(ThemeModel.TYPE_IMG)){
					Drawable bg=Drawable.createFromPath(currentTheme.getFullPath()+currentPeriod.bg.get("value"));
					LauncherUtils.setBackground(_container, bg);
				}else{
					_container.setBackgroundColor(Color.parseColor(currentPeriod.bg.get("value")));
				}
				//choose animation
				
				if(currentTheme.getAnimatedObject()!=null){
					AnimatedModel  myObject=currentTheme.getAnimatedObject();
					objectIsFloating=myObject.getFloating();
					if(objectIsFloating){
						// The accelerometer listener is registered here at normal rate; onPause
						// unregisters it and onResume registers it again at UI rate.
						sensorManager =(SensorManager) getSystemService(Context.SENSOR_SERVICE);
						sensorManager.registerListener(this,
			                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			                SensorManager.SENSOR_DELAY_NORMAL);
					}
					Boolean runForThisPeriod=false;
					// A first entry of 0 means the object runs in every slot; otherwise it runs
					// only if any entry equals the chosen slot's id.
					if(myObject.getWhen()[0]!=0){
						for(int i=0;i<myObject.getWhen().length;i++){
							if(myObject.getWhen()[i]==currentPeriod.getId()){
								runForThisPeriod=true;
								break;
							}
						}
					}else{
						runForThisPeriod=true;
					}
					if(runForThisPeriod){
							aObject.setVisibility(View.VISIBLE);
							 RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				                        RelativeLayout.LayoutParams.WRAP_CONTENT,
				                        RelativeLayout.LayoutParams.WRAP_CONTENT);
							 Log.d(LOG_TAG,"THEME position:"+ myObject.getPosition());
								// The position code works as a 3×3 grid numbered row by row: 2 top
								// centre, 3 top right, 4 left middle, 5 centre, 6 right middle, 7
								// bottom left, 8 bottom centre, 9 bottom right, and anything else,
								// including 1, top left.
								switch(myObject.getPosition()){
								case 2:
									params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			                        break;
								case 3:
									params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									break;
								case 4:
									params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			                        params.addRule(RelativeLayout.CENTER_VERTICAL);

									break;
								case 5:
									params.addRule(RelativeLayout.CENTER_VERTICAL);
			                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

									break;
								case 6:
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                        params.addRule(RelativeLayout.CENTER_VERTICAL);

									break;
								case 7:
									params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

									break;
								case 8:
									params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


									break;
								case 9:
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

									break;
								default:
									params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);


								}
							  params.setMargins(10, 10, 10, 10);
							  aObject.setLayoutParams(params);
							 
							//object hijry
							if(myObject.getType()==AnimatedModel.ANIMATION_HIJRI){
								
								DateHigri dh=new DateHigri();
								// Element 5 of the DateHigri result, minus one, becomes a
								// zero-based index into the image list, so the list needs at least
								// that many entries.
								double day=dh.hijri(true)[5]-1;
								String imgName=myObject.getImgs().get((int)day);
								Log.d(LOG_TAG,"Hijri:"+dh.writeIslamicDate());
								Drawable bg=Drawable.createFromPath(currentTheme.getFullPath()+imgName);
								aObject.setImageDrawable(bg);
							}else{
								// Infinite animations restart from frame 0; for other types _index
								// carries over from before.
								if(myObject.getType()==AnimatedModel.ANIMATION_INFINITE){
									_index=0;
								}
								if(_timer==null){
									_timer=new Timer();
									long duration=myObject.getDuration();
									// The first tick comes after 200 ms, then one every duration
									// milliseconds.
									_timer.schedule(new TickClass(), 200,duration);
								}
							}
					}else{
						findViewById(R.id.animatedObject).setVisibility(View.GONE);
						_index=0;
						if (_timer!=null){
							_timer.cancel();
							_timer = null;
						}
					}
					

				}else{
					findViewById(R.id.animatedObject).setVisibility(View.GONE);
					objectIsFloating=false;
				}

			}
		}
		
	}
	

	/**
	 * Throws away and rebuilds the dot row, one ImageView per adapter page, so it must run again
	 * after any page is added or removed; the dot at current_page gets the selected image.
	 */
	private void drawIndicators(){
		LinearLayout indicatorLayout=(LinearLayout)findViewById(R.id.indicator);
		indicatorLayout.removeAllViewsInLayout();
		Drawable selected=getResources().getDrawable(R.drawable.indicator_selected);
		Drawable notSeleted=getResources().getDrawable(R.drawable.indicator_not_selected);
		if(currentTheme!=null){
			if(!currentTheme.getIndicator_selected().isEmpty())
			selected=Drawable.createFromPath(currentTheme.getIndicator_selected());
			if(!currentTheme.getIndicator_notselected().isEmpty())
			notSeleted=Drawable.createFromPath(currentTheme.getIndicator_notselected());
		}
		
		for (int x=0;x<mPagerAdapter.getCount();x++) {
			ImageView img=new ImageView(getApplicationContext());
			img.setImageDrawable(notSeleted);
			if(x==current_page)
			img.setImageDrawable(selected);
			indicatorLayout.addView(img, x);
		}
		
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onDrag(View v, DragEvent event) {
		// Drag end, whether or not it was a drop, undoes onLongClick's visuals: full pager scale,
		// transparent pager background, hidden trash, opaque dragged view.
		if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			mPager.setScaleX(1f);
			mPager.setScaleY(1f);
			mPager.setBackgroundColor(Color.TRANSPARENT);
			_trash.setVisibility(View.GONE);	
			beingDragged.setAlpha(1);
		}
		
        // Reddish tint while the drag is over the trash; it returns to the dim tint on exit.
        if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED)
            _trash.setBackgroundColor(0x66FF0000);
        if(event.getAction() == DragEvent.ACTION_DRAG_EXITED)
            _trash.setBackgroundColor(0x44000000);
        
		// A drop on the trash removes the view from the current page and deletes its database row
		// using the view id, which saveView's row id set earlier.
		if (event.getAction() == DragEvent.ACTION_DROP) {
				mPager.setScaleX(1f);
				mPager.setScaleY(1f);
				mPager.setBackgroundColor(Color.TRANSPARENT);
				_trash.setBackgroundColor(0x44000000);
				_trash.setVisibility(View.GONE);	
				beingDragged.setAlpha(1);
				HomeSlidePageFragment currentPage=mPagerAdapter.getView(current_page);

					currentPage.content.removeView(beingDragged);
					removeView(beingDragged.getId());
					
					//delete empty page
					if(current_page>0){ 
						if(currentPage.content.getChildCount()==0){
						// The pager reports the page before this one as it drops this one.
						mPagerAdapter.removeView(mPager, current_page--);
						drawIndicators();
						mPager.setCurrentItem(current_page);
						}
						
					}
		}
		return true;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);

	}

	/**
	 * Dock buttons open dialer, contacts, app list, messaging, browser or store, each with no
	 * transition animation; dialer and browser swallow any launch failure.
	 */
	@Override
	public void onClick(View view) {
		
		Intent intent;
		switch (view.getId()) {
		case R.id.BtnPhone:
			try {
				intent = new Intent(Intent.ACTION_DIAL);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} catch (Exception e) {
			}
			break;
		case R.id.BtnContacts:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("content://contacts/people/"));
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.BtnApps:
			intent = new Intent(getApplicationContext(), AppsActivity.class);
			intent.putExtra("index", _index);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		case R.id.BtnMsgs:
			// Uses the default SMS package from secure settings when one is set and launchable;
			// otherwise it falls back to an intent with the mms-sms MIME type.
			String defaultApplication = Settings.Secure.getString(getContentResolver(), "sms_default_application");
			intent = defaultApplication != null ? getPackageManager().getLaunchIntentForPackage(defaultApplication) : null;
			if (intent != null) {
				startActivity(intent);
			} else {
				Intent smsIntent = new Intent(Intent.ACTION_MAIN);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.setType("vnd.android-dir/mms-sms");
				startActivity(smsIntent);
			}
			overridePendingTransition(0, 0);
			break;
		case R.id.BtnWeb:
			try {
				String url = "http://";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				overridePendingTransition(0, 0);
			} catch (Exception e) {
			}
			break;
		case R.id.storeButton:
			intent = new Intent(getApplicationContext(), StoreActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
		
	}

		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.launcher_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the widget and settings items are handled here; any other item goes to the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.widget:
			selectWidget();
		 	break;
		case R.id.settings:
			Intent intent = new Intent (Settings.ACTION_SETTINGS);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Cancels any drag visuals left from a long press, then steps one page back; super is not
	 * called, so Back does not close the launcher.
	 */
	@Override
	public void onBackPressed() {

		if (_trash.getVisibility() == View.VISIBLE) {
			mPager.setScaleX(1f);
			mPager.setScaleY(1f);
			mPager.setBackgroundColor(Color.TRANSPARENT);
			_trash.setVisibility(View.GONE);
			beingDragged.setAlpha(1);
		}

		if (mPager.getCurrentItem() != 0)
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mAddShortCutReciever);
		unregisterReceiver(mWallpaperReceiver);
		if (_timer!=null){
			_timer.cancel();
			_timer=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mRegisterTask != null)
				mRegisterTask.cancel(true);
			// Matches the registration in onResume; the catch absorbs the error thrown when the
			// receiver is not currently registered.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// selectedThemeId decides whether the container stays visible while paused; onResume makes
		// it visible again either way.
		if (selectedThemeId.equals(Constants.DEFAULT_THEME_ID))
			_container.setVisibility(View.VISIBLE);
		else
			_container.setVisibility(View.GONE);
		
		if (_timer!=null){
			_timer.cancel();
			_timer=null;
		}
		if(sensorManager!=null){
			sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Paired with startListening in onStart, so widget updates are only received while the
		// activity is started.
		mAppWidgetHost.stopListening();
		if (_timer!=null){
			_timer.cancel();
			_timer=null;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			registerReceiver(mHandleMessageReceiver, gcmFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		_container.setVisibility(View.VISIBLE);

		// A stored theme of "0" or empty means the default theme.
		String currentThemeStr=prefs.getString(Constants.CURRENT_THEME, "");
		
		if(currentThemeStr.equals("0") || currentThemeStr.isEmpty()){
			//default
			loadedTheme="";
			currentTheme=new ThemeModel();
			drawIndicators();
		}else{
			//custom theme
			if(!currentThemeStr.isEmpty() && !currentThemeStr.equals(loadedTheme)){
				//new theme being set
				loadedTheme=currentThemeStr;
				currentTheme=new ThemeModel(themesDir.getPath(), currentThemeStr,this);
				loadTheme();
				drawIndicators();
				handleAnimatedTheme();
			}else{
				//theme already loaded
				handleAnimatedTheme();
				
			}
		}

		// Restores the accelerometer listener removed in onPause when the current object floats.
		if(objectIsFloating){
			sensorManager.registerListener(this,
	                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Allocates a widget id before picking; onActivityResult frees it again if the pick is
	 * cancelled.
	 */
	void selectWidget() {
        int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        addEmptyData(pickIntent);
        startActivityForResult(pickIntent, Constants.REQUEST_PICK_APPWIDGET);
        overridePendingTransition(0, 0);
    }

	 /**
	  * Empty custom info and extras lists are put on the picker intent, so the picker is given no
	  * extra entries of the launcher's own.
	  */
	 void addEmptyData(Intent pickIntent) {
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: pick result leads to configureWidget, which either starts the provider's configure
        // activity (its result arrives as REQUEST_CREATE_APPWIDGET) or calls createWidget
        // directly.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_PICK_APPWIDGET) {
                configureWidget(data);
            }else if (requestCode == Constants.REQUEST_CREATE_APPWIDGET) {
                createWidget(data);
            }
        }else if(resultCode == RESULT_CANCELED && data!= null){
        	if (requestCode == Constants.REQUEST_PICK_APPWIDGET) {
	            int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	            if (appWidgetId != -1) {
	                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
	            }
        	}
        } else if (requestCode == 888) {
			AppModel appsInfo=LauncherSharedData.getSharedData().getAppModel();
			textView.setText(appsInfo.getTitle());
		}
    }
	 
	 /**
	  * Title view of the folder last drawn or clicked in drawApp; onActivityResult writes the
	  * folder's title into it.
	  */
	 TextView textView;

    private void configureWidget(Intent data) {
        Bundle extras = data.getExtras();
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // A provider with a configure activity must be configured first; the widget is created
        // when that activity returns.
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, Constants.REQUEST_CREATE_APPWIDGET);
            overridePendingTransition(0, 0);
        } else {
            createWidget(data);
        }
    }
    
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onLongClick(View v) {
		// Starts a drag of the pressed view with no clip data; the trash appears and the pager
		// shrinks to 75% × 65% with a dim background until onDrag or onBackPressed restores it.
		View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
		v.startDrag(null, myShadow, null, 0);
		_trash.setVisibility(View.VISIBLE);
		mPager.setScaleX(0.75f);
		mPager.setScaleY(0.65f);
		mPager.setBackgroundColor(0x44000000);
		beingDragged=v;
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void createWidget(Intent data) {
        Bundle extras = data.getExtras();
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
       Log.d(LOG_TAG, "appid:"+appWidgetId);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        CustomAppWidgetHostView hostView = (CustomAppWidgetHostView) mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        hostView.setAppWidget(appWidgetId, appWidgetInfo);
	    if (hostView != null) {
	         // The new database row id becomes the view id, which is how a later drop on the trash
	         // finds the row to delete.
	         hostView.setId((int) saveView(new ViewModel(Constants.TYPE_WIDGET,appWidgetId,null)));
	         addToPages(hostView);
	    }
    }
	
	/**
	 * Tries pages from current_page onward and stops at the first whose insertWidget accepts the
	 * view. If none accept it, a new page is appended at index getCount() and the indicators are
	 * redrawn. For example, with 2 full pages and current_page 0, a new page at position 2 is made
	 * and shown. The view gets this activity as its long-click listener, which is what makes it
	 * draggable.
	 */
	private void addToPages(View hostView){
		 
		Boolean added=false;
		 for (int i = current_page; i < mPagerAdapter.getCount(); i++) {
			HomeSlidePageFragment currentPage=mPagerAdapter.getView(i);
			if(currentPage.insertWidget(hostView)){
				added=true;
				mPager.setCurrentItem(i,true);
				 break;
			}
		}
		 if(!added){
			 int newPosition=mPagerAdapter.getCount();
			 HomeSlidePageFragment newPage=new HomeSlidePageFragment(newPosition, mPagerAdapter.getCount());
			 mPagerAdapter.addView(newPage);
			 mPagerAdapter.notifyDataSetChanged();
			 drawIndicators();
			 mPager.setCurrentItem(newPosition,true);
			 if(!newPage.insertWidget(hostView)){
				 Log.d(LOG_TAG, "something bad is happening");
			 }
		 }
		 hostView.setOnLongClickListener(this);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        mAppWidgetHost.startListening();
        
    }
	
	/**
	 * Returns the row id from insertView; callers cast it to int for use as a view id.
	 */
	public long saveView(ViewModel t){
		assert t!=null;
		if(currentViews==null){
			currentViews=new ArrayList<ViewModel>();
		}
		return myDB.insertView(t);
	}
	public void removeView(long t){
		myDB.deleteView(t);
	}
	/**
	 * Rebuilds every saved view in stored order: shortcut rows are drawn by drawApp and other rows
	 * are recreated as widgets from their stored widget id, each keeping its stored row id as its
	 * view id. Each goes through addToPages, so order decides placement.
	 */
	public void loadViews(){
		
		if(currentViews==null){
			currentViews=new ArrayList<ViewModel>();
		}
		Boolean firstTime=false;
		if(!firstTime){
			currentViews=myDB.getViews();
			if(currentViews!=null){
				for(int i=0;i<currentViews.size();i++){
					ViewModel v=currentViews.get(i);
					if(v._type==Constants.TYPE_SHORTCUT){
						//create shortcut
						addToPages(drawApp(v._app,v.id));
					}else{
						//create widget
						AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(v.appWidgetId);
				        CustomAppWidgetHostView hostView = (CustomAppWidgetHostView) mAppWidgetHost.createView(this, v.appWidgetId, appWidgetInfo);
				        hostView.setAppWidget(v.appWidgetId, appWidgetInfo);
					    if (hostView != null) {
					         hostView.setId((int) v.id);
					         addToPages(hostView);
					    }
					}
					
				}
			}
		}	
	}
	
/**
 * Builds a home cell for an app or a folder and gives it the id as its view id. A folder shows at
 * most its first four apps in a grid, so a folder of 6 shows apps 0–3, and a click on it opens
 * FolderActivity for result 888. An app cell launches the model's intent. Title colour comes from
 * the theme's "font" entry when one is present.
 */
public View drawApp(final AppModel appModel,final long id ){
		
		View convertView ;
		if(appModel.isFolder()){
			LayoutInflater inflater = getLayoutInflater();
			convertView=inflater.inflate(R.layout.cell_folder, null);
			final View view=convertView;
			convertView.setTag(appModel);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View vi) {
					// The folder model goes through the shared data singleton, and textView is
					// remembered so the 888 result can update this title.
					LauncherSharedData.getSharedData().setAppModel((AppModel) view.getTag());
					textView = (TextView) view.findViewById(R.id.appTitle);
					Intent intent=new Intent(Launcher.this,FolderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        		startActivityForResult(intent, 888);
				}

			});

			FolderGridView gridView = (FolderGridView) convertView.findViewById(R.id.folderGridView);

			ArrayList<AppModel> subAppModels=appModel.getAppModels();
			if(appModel.getAppModels().size()>4){
				
			subAppModels=new ArrayList<AppModel>();
			for (int i = 0 ; i < 4; i++) {
					subAppModels.add(appModel.getAppModels().get(i));
				}
			
			}
			
			gridView.setAdapter(new FolderAdapter(this, subAppModels, inflater));
			gridView.setFocusable(false);
			gridView.setOnItemClickListener(null);
			
			textView = (TextView)convertView.findViewById(R.id.appTitle);
			textView .setText(appModel.getTitle());
			Typeface face=Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
			textView.setTypeface(face);
			textView.setTextSize(11);
			if(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout()!=null){
				if(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout().get("font")!=null){
					textView.setTextColor(Color.parseColor(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout().get("font")));
				}
			}


		}else{
			convertView = getLayoutInflater().inflate(R.layout.cell_app, null);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vi) {
					Intent i = appModel.getIntent();
					startActivity(i);
					overridePendingTransition(0, 0);
				}
			});

			FrameLayout layout=(FrameLayout)convertView.findViewById(R.id.appImg); 

			Drawable icon = null;
			try {
				if (appModel.getPackageName() != null) {
					// An uninstalled or null package leaves the icon null, so the cell shows no
					// image.
					icon = getPackageManager().getApplicationIcon(appModel.getPackageName().toString());
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
				
			convertView.findViewById(R.id.delete).setVisibility(View.GONE);
			ImageView appIcon = (ImageView)convertView.findViewById(R.id.appIcon);
			appIcon.setImageDrawable(icon);

			TextView textView = (TextView)convertView.findViewById(R.id.appTitle);
			textView .setText(appModel.getTitle());
			Typeface face=Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

			textView.setTypeface(face);
			textView.setTextSize(11);
			if(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout()!=null){
				if(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout().get("font")!=null){
					textView.setTextColor(Color.parseColor(LauncherSharedData.getSharedData().getCurrentTheme(this).getAppsLayout().get("font")));
				}
			}
			
			convertView.setPadding(10, 10, 10, 10);
		}
		convertView.setId((int)id);
		

		return convertView;
	}

	/**
	 * Registered in onResume for "GCM_RECEIVED_ACTION"; when the "gcm" extra is present it starts
	 * an activity with the same action, limited to this package and carrying the same extras.
	 */
	private BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastMessage = intent.getExtras().getString("gcm");
			if(broadcastMessage!=null){
				Intent messageIntent = new Intent(intent.getAction());
				messageIntent.setPackage(getPackageName());
				messageIntent.putExtras(intent.getExtras());
				startActivity(messageIntent);
				overridePendingTransition(0, 0);
			}
		}
	};

	private void registerClient() {
		try {
			install(GcmPrefs.getRegistrationId(this.mContext));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void install(String regId) {
		runTask(new RestWebserviceTask(mContext, WebserviceType.POST_USER, this, RequestMode.LIVE),
				AppUtils.getDeviceId(mContext), regId, Build.MODEL, String.valueOf(AppUtils.getVersionCode(mContext)));
	}

	/**
	 * Any message from the GCM registrar triggers client registration, but only while the network
	 * is connected.
	 */
	private Handler gcmHandler = new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			if(AppUtils.isNetworkConnected(mContext))registerClient();
			return false;
		}
	});
	
	@Override
	public void onResponseReady(Response response) {
		
		super.onResponseReady(response);
		// A successful POST_USER reply stores the returned user id and marks the device as
		// registered.
		if (response.webserviceType == WebserviceType.POST_USER && response.result != null) {
			PreferencesHelper.setUserId(mContext, ((User) response.result).userId);
			GcmPrefs.setUserRegistered(mContext, true);
		}
	}
	
	/**
	 * Handles the ADD_SHORTCUT broadcast: it takes the AppModel left in shared data, saves it as a
	 * shortcut row, draws it with that row id, and places it on a page.
	 */
	public class ShortCutReciever extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			AppModel appsInfo=LauncherSharedData.getSharedData().getAppModel();
			addToPages(drawApp(appsInfo, saveView(new ViewModel(Constants.TYPE_SHORTCUT,0,appsInfo))));

		}
	}



	private class WallpaperIntentReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Drawable bg= getWallpaper();
			// setBackground exists only from Jelly Bean on; older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				_container.setBackground(bg);
			} else {
				_container.setBackgroundDrawable(bg);
			}
		}
	}
	
	/**
	 * Runs on the Timer thread; it hands the current frame index to MyHandler, then advances it.
	 * Infinite animations wrap to 0 at the image count, so 3 images give 0, 1, 2, 0, …; other
	 * types keep counting and rely on MyHandler to clamp.
	 */
	private class TickClass extends TimerTask{
		@Override
	    public void run() {
	        handler.sendEmptyMessage(_index);
	        _index++;
			if(currentTheme.getAnimatedObject()!=null){
				AnimatedModel  myObject=currentTheme.getAnimatedObject();
				if(myObject.getType()==AnimatedModel.ANIMATION_INFINITE){
					if(_index==myObject.imgs.size()){
						_index=0;

					}
				}
			}
	       
		}
	}
	/**
	 * Shows the frame numbered in msg.what on the UI thread, placing the object with the same
	 * position grid as handleAnimatedTheme and clearing any drift added by the accelerometer.
	 */
	public class MyHandler extends Handler{
	    @Override 
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
			if(currentTheme.getAnimatedObject()!=null){
				AnimatedModel  myObject=currentTheme.getAnimatedObject();
				ImageView aObject = ((ImageView)findViewById(R.id.animatedObject));
				aObject.setVisibility(View.VISIBLE);
				aObject.setTranslationX(0f);
				aObject.setTranslationY(0f);
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				switch(myObject.getPosition()){
					case 2:
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
					case 3:
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						break;
					case 4:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

						break;
					case 5:
						params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

						break;
					case 6:
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

						break;
					case 7:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						break;
					case 8:
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


						break;
					case 9:
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						break;
					default:
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);


				}
				params.setMargins(10, 10, 10, 10);
				aObject.setLayoutParams(params);
				// Clamps the shared index to the last image, so a non-infinite animation stops on
				// its final frame.
				if(_index>=myObject.getImgs().size()){
					_index=myObject.getImgs().size()-1;	
				}
				// Math.min protects against an index taken before the clamp above, e.g. what = 5
				// with 4 images shows image 3.
				String imgName=myObject.getImgs().get(Math.min(msg.what, myObject.getImgs().size()-1));
				Drawable bg=Drawable.createFromPath(currentTheme.getFullPath()+imgName);
				aObject.setImageDrawable(bg);


			}
	    }
	} 
}
