/*
 * Base screen for the launcher's activities. It tracks background webservice tasks in a keyed map
 * so they can be replaced or cancelled. It also paints a themed background chosen by the cached
 * selected theme id. loadTheme first stops any running slideshow timer and video and hides the
 * overlay views, then either cycles the bundled default images or builds views from the theme
 * model loaded for that id; a Timer schedules ViewAnimator.showNext and posts each tick to the UI
 * thread. An ApplyThemeEvent from the event bus swaps the id and reloads the theme on Launcher and
 * AppsActivity screens, while the MediaPlayer callbacks keep a video theme looping.
 */
package com.elbeto.makook.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.elbeto.makook.R;
import com.elbeto.makook.controller.activities.AppsActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.gcm.GcmPrefs;
import com.elbeto.makook.controller.listeners.event.ApplyThemeEvent;
import com.elbeto.makook.controller.server.OnResponseReady;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.LauncherSharedData;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.Theme.MultilayerObject;
import com.elbeto.makook.model.vos.Theme.NewThemeModel;
import com.elbeto.makook.model.vos.Theme.Slot;
import com.elbeto.makook.model.vos.Theme.ThemeHandler;
import com.elbeto.makook.model.vos.Theme.ThemeModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity implements OnResponseReady, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Bundled slideshow images used when the default theme is selected; the array length sets both
     * the number of slides and, at 1000 ms per image, the timer period in loadTheme.
     */
    public static int[] DEFAULT_BKG_IMGS = {R.drawable.bkg, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4,
            R.drawable.bg_5, R.drawable.bg_6};
    /**
     * Set by loadTheme for any non-default selection; playVideo reads its video file name, so
     * loadTheme must run before a video theme starts playing.
     */
    public NewThemeModel currentThemeModel;
    public VideoView videoView;
    protected LayoutInflater inflater;
    /**
     * Refers to this activity; used as the context for created views, cache reads and theme
     * handler lookups.
     */
    protected Context mContext = BaseActivity.this;
    protected RelativeLayout containerRelativeLayout;
    /**
     * Live webservice tasks keyed by request key; created in onCreate, so runTask and
     * cancelRequests must not run before it.
     */
    protected Map<String, RestWebserviceTask> tasks;
    protected ThemeModel currentTheme;
    /**
     * Keeps the default theme id when nothing is cached; onCreate and onApplyThemeEvent can
     * overwrite it, and loadTheme and loadControlLayout branch on it.
     */
    protected String selectedThemeId = Constants.DEFAULT_THEME_ID;
    /**
     * Single slideshow timer; createTimer and loadTheme cancel it first, so at most one schedule
     * from this field drives the ViewAnimator.
     */
    private Timer timer;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Log.d("", "GCM registered: " + (GcmPrefs.getRegistrationId(this) != null));
        // Theme read from shared launcher data and kept for subclasses, while loadTheme itself
        // works from selectedThemeId.
        currentTheme = LauncherSharedData.getSharedData().getCurrentTheme(this);
        tasks = new HashMap<>();
        // The cached selection is read twice; a null result keeps the default id set by the field
        // initializer.
        if (CachingUtils.readValues(mContext, Constants.SELECTED_THEME_ID) != null) {
            selectedThemeId = (String) CachingUtils.readValues(mContext, Constants.SELECTED_THEME_ID);
        }
        // Required for onApplyThemeEvent to receive ApplyThemeEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Empty hook: subclasses override it to handle webservice results delivered through
     * OnResponseReady.
     */
    @Override
    public void onResponseReady(Response response) {
    }

    /**
     * Tasks are keyed by webservice type plus arguments. Starting a second task with the same key
     * replaces the map entry and cancels the earlier task, so none is left running untracked.
     */
    protected void runTask(final RestWebserviceTask restWebserviceTask, String... datas) {
        // Map.put returns the task stored under the same key, for example a second request of the
        // same type with the same arguments, and that earlier task is cancelled with interruption.
        RestWebserviceTask earlier = tasks.put(AppUtils.getRequestKey(restWebserviceTask.getWebserviceType(), datas), restWebserviceTask);
        if (earlier != null)
            earlier.cancel(true);
        // Runs on the shared thread pool rather than the serial default executor, so tasks with
        // different keys can run in parallel.
        restWebserviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datas);
    }

    /**
     * Cancels every tracked task that is neither cancelled nor finished, then empties the map so
     * later runTask calls start fresh.
     */
    protected void cancelRequests() {
        for (String key : tasks.keySet()) {
            if (tasks.get(key) != null && !tasks.get(key).isCancelled() && tasks.get(key).getStatus() != AsyncTask.Status.FINISHED) {
                tasks.get(key).cancel(true);
            }
        }
        tasks.clear();
    }

    @Override
    protected void onDestroy() {

        // Pending requests are cancelled before the activity is torn down, so none can deliver
        // results into a destroyed screen; its slideshow timer stops and it leaves the event bus.
        cancelRequests();
        cancelTimer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads a remote image with the generic placeholder by delegating to the three-argument
     * overload.
     */
    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, R.drawable.placeholder_ic);
    }

    /**
     * Glide ties the load to this activity's lifecycle and shows the placeholder until the image
     * arrives, with no fade; any exception thrown while starting the load is caught and ignored.
     */
    public void loadImage(ImageView imageView, String url, int placeHolder) {
        try {
            Glide.with(this).load(url).dontAnimate().placeholder(placeHolder).priority(Priority.HIGH).into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the background from scratch. Clearing the animator, the timer, video playback and
     * both overlay images first means that switching from one theme type to another leaves no
     * views or schedules from the previous one. The layout must contain viewAnimator, videoView,
     * animatedImageView and backImageView, and for Launcher also the control bar views.
     */
    protected void loadTheme() {
        Animation fadeIn = AnimationUtils.loadAnimation(
                BaseActivity.this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(
                BaseActivity.this, android.R.anim.fade_out);
        final ViewAnimator viewAnimator = (ViewAnimator) this.findViewById(R.id.viewAnimator);
        viewAnimator.setVisibility(View.GONE);
        viewAnimator.setInAnimation(fadeIn);
        viewAnimator.setOutAnimation(fadeOut);
        viewAnimator.removeAllViews();
        cancelTimer();


        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);

        ImageView animatedImageView = (ImageView) findViewById(R.id.animatedImageView);
        animatedImageView.setVisibility(View.GONE);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setVisibility(View.GONE);

        viewAnimator.setVisibility(View.GONE);
        // Default theme: one slide per bundled image. With the six images the period is 6 × 1000 =
        // 6000 ms, and the first showNext fires at once because the delay is 0.
        if (selectedThemeId.equals(Constants.DEFAULT_THEME_ID)) {
            index = 0;
            viewAnimator.setVisibility(View.VISIBLE);
            for (int i = 0; i < DEFAULT_BKG_IMGS.length; i++)
                viewAnimator.addView(createImageView(DEFAULT_BKG_IMGS[i]));

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    viewAnimator.showNext();
                }
            };
            createTimer(0, DEFAULT_BKG_IMGS.length * 1000, task);
        } else {
            // Any other id loads its theme model from the theme folder, and the switch picks the
            // layout by theme type; a type not listed leaves every background view hidden.
            currentThemeModel = ThemeHandler.newInstance(mContext).loadTheme(selectedThemeId);
            switch (currentThemeModel.getThemeType()) {

                // Slideshow of slots in which each slide may carry a one-shot overlay that starts
                // 2000 ms after the slide changes. The period is the theme's duration string read
                // as milliseconds, so a non-numeric value throws NumberFormatException.
                case THEME_MULTILAYER: {
                    MultilayerObject multilayerObject = currentThemeModel.multilayerObject;
                    viewAnimator.setVisibility(View.VISIBLE);
                    for (int i = 0; i < multilayerObject.slots.size(); i++) {
                        viewAnimator.addView(createMultilayerView(multilayerObject.slots.get(i)));
                    }
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            viewAnimator.showNext();
                            // Start the slot's overlay animation once the transition has settled
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // The overlay is found by the fixed id 100 that
                                    // createMultilayerView assigns; slides without sub-slots have
                                    // no such view and are skipped.
                                    FrameLayout v = (FrameLayout) viewAnimator.getCurrentView();
                                    if (v != null) {
                                        ImageView slotImageView = (ImageView) v.findViewById(100);
                                        if (slotImageView != null) {

                                            // createMultilayerView set this background to a
                                            // one-shot AnimationDrawable; start is called each
                                            // time the slide comes round.
                                            AnimationDrawable a = (AnimationDrawable) slotImageView.getBackground();
                                            if (a != null)
                                                a.start();
                                        }
                                    }
                                }
                            }, 2000);
                        }
                    };
                    createTimer(0, Integer.parseInt(multilayerObject.duration), task);
                    break;
                }

                // Video theme: this activity listens for prepare, completion and error, so the
                // video starts once it is prepared and loops on completion. Playback is requested
                // only on Launcher, or on AppsActivity from Lollipop up; on other screens the view
                // is shown with no video source.
                case THEME_VIDEO: {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                    if (this instanceof Launcher)
                        playVideo();
                    else if (this instanceof AppsActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        playVideo();
                    break;
                }

                // Slideshow as in THEME_MULTILAYER, but no per-slide overlay is ever started;
                // instead one animation built from layerSlots plays in animatedImageView over the
                // whole slideshow.
                case THEME_MULTILAYER_2: {
                    MultilayerObject multilayerObject = currentThemeModel.multilayerObject;

                    viewAnimator.setVisibility(View.VISIBLE);
                    for (int i = 0; i < multilayerObject.slots.size(); i++) {
                        viewAnimator.addView(createMultilayerView(multilayerObject.slots.get(i)));
                    }
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            viewAnimator.showNext();
                        }
                    };
                    createTimer(0, Integer.parseInt(multilayerObject.duration), task);
                    animatedImageView.setVisibility(View.VISIBLE);
                    AnimationDrawable a = createAnimationDrawble(multilayerObject.layerSlots);
                    animatedImageView.setBackground(a);
                    a.start();
                    break;
                }

                // Static background image from the theme under a cycling slideshow of slots, with
                // no animation started.
                case THEME_MULTILAYER_3: {

                    MultilayerObject multilayerObject = currentThemeModel.multilayerObject;
                    backImageView.setVisibility(View.VISIBLE);
                    loadDrawbleImage(multilayerObject.image, backImageView);
                    viewAnimator.setVisibility(View.VISIBLE);
                    for (int i = 0; i < multilayerObject.slots.size(); i++) {
                        viewAnimator.addView(createMultilayerView(multilayerObject.slots.get(i)));
                    }
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            viewAnimator.showNext();
                        }
                    };
                    createTimer(0, Integer.parseInt(multilayerObject.duration), task);
                    break;
                }
            }
        }

        // Only the Launcher has the control bar, so its icons are themed here after the background
        // is built.
        if (this instanceof Launcher)
            loadControlLayout();
    }

    /**
     * Appends the theme's video file name to the theme folder path to build the URI, then sets the
     * window dim amount to 0 so nothing dims the video.
     */
    private void playVideo() {
        String path = getThemeFullPath();
        Uri video = Uri.parse(path + currentThemeModel.video);
        videoView.setVideoURI(video);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.dimAmount = 0f;
        getWindow().setAttributes(layout);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancelling first leaves timer null, so the check below passes and any old schedule is
     * replaced. TimerTask runs on the timer's own thread, so each tick posts the task to the UI
     * thread before it touches views.
     */
    private void createTimer(long delay, long period, final Runnable task) {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(task);
                }
            }, delay, period);
        }
    }

    /**
     * Full-size image stretched with FIT_XY to fill the animator whatever its aspect ratio.
     */
    private ImageView createImageView(int imageSrc) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(imageSrc);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Builds one slide from a full-size image of the slot. When the slot has sub-slots it adds a
     * one-shot overlay animation with id 100, which the THEME_MULTILAYER timer looks up to start.
     */
    private ViewGroup createMultilayerView(Slot slot) {
        getThemeFullPath();
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(mContext);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadDrawbleImage(slot.image, imageView);
        frameLayout.addView(imageView);

        if (slot.slots != null && slot.slots.size() > 0) {
            ImageView slotImageView = new ImageView(mContext);
            slotImageView.setId(100);
            slotImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AnimationDrawable a = createAnimationDrawble(slot.slots);
            a.setOneShot(true);
            slotImageView.setBackground(a);
            frameLayout.addView(slotImageView);
        }
        return frameLayout;
    }

    /**
     * Resets the six control-bar icons and the bar background, then sets either the bundled icons
     * for the default theme or the theme's own files. Clearing both the resource and the drawable
     * first stops an icon from a previous theme from showing when the new theme has no
     * controlLayout.
     */
    protected void loadControlLayout() {
        final LinearLayout controlLinearLayout = (LinearLayout) findViewById(R.id.control);
        ImageButton phoneButton = (ImageButton) findViewById(R.id.BtnPhone);
        ImageButton webButton = (ImageButton) findViewById(R.id.BtnWeb);
        ImageButton contactsButton = (ImageButton) findViewById(R.id.BtnContacts);
        ImageButton appsButton = (ImageButton) findViewById(R.id.BtnApps);
        ImageButton msgsButton = (ImageButton) findViewById(R.id.BtnMsgs);
        ImageButton storeButton = (ImageButton) findViewById(R.id.storeButton);

        phoneButton.setImageResource(0);
        webButton.setImageResource(0);
        appsButton.setImageResource(0);
        contactsButton.setImageResource(0);
        msgsButton.setImageResource(0);
        storeButton.setImageResource(0);
        controlLinearLayout.setBackgroundResource(0);

        phoneButton.setImageDrawable(null);
        webButton.setImageDrawable(null);
        appsButton.setImageDrawable(null);
        contactsButton.setImageDrawable(null);
        msgsButton.setImageDrawable(null);
        storeButton.setImageDrawable(null);
        if (selectedThemeId.equals(Constants.DEFAULT_THEME_ID)) {
            phoneButton.setImageResource(R.drawable.phone);
            webButton.setImageResource(R.drawable.web);
            appsButton.setImageResource(R.drawable.apps);
            contactsButton.setImageResource(R.drawable.contacts);
            msgsButton.setImageResource(R.drawable.sms);
            storeButton.setImageResource(R.drawable.ic_store);
            return;
        }
        ThemeHandler themeHandler = ThemeHandler.newInstance(mContext);
        NewThemeModel themeModel = themeHandler.loadTheme(selectedThemeId);
        String folderPath = getThemeFullPath();
        if (themeModel.controlLayout != null && themeModel.controlLayout.mainIcons != null) {
            loadDrawbleImage(themeModel.controlLayout.mainIcons.phone, phoneButton);
            loadDrawbleImage(themeModel.controlLayout.mainIcons.apps, appsButton);
            loadDrawbleImage(themeModel.controlLayout.mainIcons.web, webButton);
            loadDrawbleImage(themeModel.controlLayout.mainIcons.contacts, contactsButton);
            loadDrawbleImage(themeModel.controlLayout.mainIcons.msgs, msgsButton);
            loadDrawbleImage(themeModel.controlLayout.storeIcon, storeButton);
        }
        if (themeModel.controlLayout != null && themeModel.controlLayout.background != null) {
            // The background is decoded into a 300 × 100 bitmap target and applied only from Jelly
            // Bean up, where setBackground exists; below that the bar is left with no background.
            Glide.with(this).load(new File(folderPath + themeModel.controlLayout.background)).asBitmap()
                    .into(new SimpleTarget<Bitmap>(300, 100) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Drawable d = new BitmapDrawable(resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                controlLinearLayout.setBackground(d);
                            }
                        }
                    });
        }
    }

    /**
     * Resolved from selectedThemeId on every call, so a changed id takes effect at once; callers
     * append file names directly to the returned path.
     */
    private String getThemeFullPath() {
        ThemeHandler themeHandler = ThemeHandler.newInstance(mContext);
        return themeHandler.getFullThemeDir(selectedThemeId);
    }

    /**
     * Loads a file from the current theme folder into the view and shows the generic placeholder
     * until it arrives.
     */
    public void loadDrawbleImage(String fileName, ImageView imageView) {
        String folderPath = getThemeFullPath();
        Glide.with(this).load(new File(folderPath + fileName)).dontAnimate().placeholder(R.drawable.placeholder_ic).priority(Priority.HIGH).into(imageView);
    }

    /**
     * Each slot becomes one frame shown for its duration in milliseconds, and the image name
     * "empty" gives a frame that draws nothing. For example, slots (a.png, 500) and (empty, 250)
     * show a.png for 500 ms, then nothing for 250 ms. Other files are decoded from disk here on
     * the calling thread.
     */
    private AnimationDrawable createAnimationDrawble(List<Slot> slots) {
        String path = getThemeFullPath();
        AnimationDrawable a = new AnimationDrawable();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).image.equals("empty")) {
                a.addFrame(getEmptyDrawble(), Integer.parseInt(slots.get(i).duration));
            } else {
                a.addFrame(Drawable.createFromPath(path + slots.get(i).image), Integer.parseInt(slots.get(i).duration));
            }
        }

        return a;
    }

    /**
     * Only Launcher and AppsActivity react; other subclasses still receive the event but keep
     * their current theme.
     */
    @Subscribe
    public void onApplyThemeEvent(ApplyThemeEvent event) {

        if (this instanceof Launcher || this instanceof AppsActivity) {
            selectedThemeId = event.themeId;
            loadTheme();
        }
    }

    /**
     * Blank frame for "empty" slots: every method is a no-op, so it draws nothing.
     */
    private Drawable getEmptyDrawble() {
        return new Drawable() {

            @Override
            public void draw(Canvas canvas) {
            }

            @Override
            public void setAlpha(int i) {
            }

            @Override
            public void setColorFilter(ColorFilter colorfilter) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }

    /**
     * Restarting the player on completion loops the theme video.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        mp.start();
    }

    /**
     * Resets the player and returns true to mark the error handled, so the completion listener is
     * not also called for it.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what,
                           final int extra) {
        mp.reset();
        return true;
    }

    /**
     * Starts playback once the video is prepared, posted to the UI thread.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mp.start();
            }
        });
    }

    /**
     * True only when a cached subscription response exists, its error is not 1 and its end date is
     * still in the future; a missing cache entry counts as not subscribed.
     */
    public boolean checkSubscription() {

        CheckSubscriptionResponse response = (CheckSubscriptionResponse) CachingUtils.readValues(this, "CHECK_SUB");
        if (response == null)
            return false;

        if (response.error == 1)
            return false;
        else {
            return (checkDate(response.endDate) ? true : false);
        }
    }

    @Override
    protected void onResume() {
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this, "");
        super.onResume();
    }

    /**
     * Parses endDate as yyyy-MM-dd HH:mm:ss in the device's default time zone and compares it with
     * the current time, so a date one second ahead returns true. Unparseable input prints the
     * stack trace and returns false.
     */
    public boolean checkDate(String endDate) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date strDate = null;
            strDate = sdf.parse(endDate);
            if (strDate.after(new Date())) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
