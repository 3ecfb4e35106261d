/*
 * Drives the launcher, the app drawer and the theme loader with theme packages written into the
 * app's themes directory. JSON themes go in <id>/pkg and reuse one 4-pixel-wide image for every
 * asset. XML themes go in a density-suffixed folder, and their content images have widths 1, 2,
 * 3..., so a view's image width shows which file it ended up with. Time-dependent cases shift the
 * default time zone with clockAt, which tearDown restores, and expected Hijri dates come from
 * tabularHijri.
 */
package com.elbeto.makook.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.AppsActivity;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.enums.ThemeType;
import com.elbeto.makook.controller.listeners.event.ApplyThemeEvent;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.Constants;
import com.elbeto.makook.controller.util.DateHigri;
import com.elbeto.makook.model.vos.Theme.ThemeHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ThemeTest {
    /**
     * Single quotes keep the template readable and are swapped for double quotes; %s is the theme
     * type. The multilayer object has a three-frame layer and two slots, the first of which holds
     * two sub-slots, one of them named empty. Its 4000 ms duration is the value one test shortens.
     */
    private static final String JSON = ("{'type':'%s','video':'clip.mp4','appBackground':'i.png','controlLayout':{'mainIcons':{'phone':"
            + "'i.png','apps':'i.png','web':'i.png','contacts':'i.png','msgs':'i.png'},'storeIcon':'i.png','background':'i.png'},"
            + "'multilayerObject':{'image':'i.png','duration':'4000','slots':[{'image':'i.png','slots':[{'image':'i.png','duration':"
            + "'300'},{'image':'empty','duration':'200'}]},{'image':'i.png'}],'layer':[{'image':'i.png','duration':'100'},{'image':"
            + "'empty','duration':'100'},{'image':'i.png','duration':'100'}]}}").replace('\'', '"');
    /**
     * Two periods: midnight to 06:00 is black, and 06:00 to 18:00 takes the type and value passed
     * in. clockAt(10) places the tests inside the second period.
     */
    private static final String PERIODS = "<slots><period from=\"00:00\" to=\"06:00\" id=\"1\"><type>COLOR</type><value>#000000</value>"
            + "</period><period from=\"06:00\" to=\"18:00\" id=\"2\"><type>%s</type><value>%s</value></period></slots>";
    /**
     * A frame object with its type and duration filled in, position 5 and images f0 to f2; the
     * template also closes the theme element.
     */
    private static final String FRAMES = "<object><type>%d</type><when>0</when><position>5</position><duration>%d</duration><imgs>"
            + "<img i=\"0\">f0.png</img><img i=\"1\">f1.png</img><img i=\"2\">f2.png</img></imgs></object></theme>";
    /**
     * Positions in the 30-year cycle (year % 30) whose years have 355 days instead of 354. Year 30
     * of each cycle gives 0, which is not listed.
     */
    private static final List<Integer> LEAP_YEARS = Arrays.asList(2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29);
    /**
     * Captured when the test instance is built, so tearDown can undo clockAt's change to the
     * JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private File themes;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        themes = context.getDir("themes", 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone to make the local hour now the given one. */
    private static ZoneOffset clockAt(int hour) {
        // The offset that turns the current UTC hour into the wanted one. For example, wanting 10
        // at UTC 22 gives floorMod(-12, 24) = 12. Results above 14 are taken as negative, so 20
        // becomes -4, which keeps offsets within -9..+14. Only the hour is matched.
        int offset = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour(), 24);
        ZoneOffset zoneOffset = ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset);
        TimeZone.setDefault(TimeZone.getTimeZone(zoneOffset));
        return zoneOffset;
    }

    /** {day, month, year} in the tabular Islamic calendar; 1 Muharram 1 is 19 July 622 (Gregorian). */
    private static int[] tabularHijri(LocalDate date) {
        // Counts days from that start. Whole years come off first (355 days at listed cycle
        // positions, else 354), then months: odd months and a leap year's month 12 have 30 days,
        // the rest 29. For example, 18 August 622 is day 30; month 1 takes 30, leaving 0 in month
        // 2, so the result is {1, 2, 1}.
        long days = date.toEpochDay() - LocalDate.of(622, 7, 19).toEpochDay();
        int year = 1, month = 1;
        for (int length; days >= (length = LEAP_YEARS.contains(year % 30) ? 355 : 354); year++) {
            days -= length;
        }
        for (int length; days >= (length = month % 2 == 1 || month == 12 && LEAP_YEARS.contains(year % 30) ? 30 : 29); month++) {
            days -= length;
        }
        return new int[]{(int) days + 1, month, year};
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders first; the text is written in the platform default charset.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    private static void png(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves a bitmap of the given width and height 2 as a PNG. The width is the only trait
            // the tests read back, through width().
            Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Writes a JSON theme of the given type into <id>/pkg and returns that folder. Every asset
     * name points to the same 4-wide i.png.
     */
    private File jsonTheme(String id, String type) throws Exception {
        File top = new File(themes, id + "/pkg");
        write(new File(top, "file.json"), String.format(JSON, type));
        png(new File(top, "i.png"), 4);
        return top;
    }

    /** The current theme.xml theme, with its content images of widths 1, 2, 3... */
    private void xmlTheme(String id, String xml, String... images) throws Exception {
        // The folder name carries the display's densityDpi. commit() writes the current-theme
        // preference synchronously, so a launcher built next sees it.
        File folder = new File(themes, id + "_" + context.getResources().getDisplayMetrics().densityDpi);
        write(new File(folder, "theme.xml"), xml);
        for (int i = 0; i < images.length; i++) {
            png(new File(folder, "content/" + images[i]), i + 1);
        }
        context.getSharedPreferences(Constants.SHARED_PREFS_FILE, 0).edit().putString(Constants.CURRENT_THEME, id).commit();
    }

    private static int width(Object drawable) {
        // Returns 0 for no drawable; any other drawable must be a BitmapDrawable, or the cast
        // fails.
        return drawable == null ? 0 : ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    @Test
    public void appliedMultilayerThemeRestylesHome() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        jsonTheme("21", "3");
        // The layout checks follow the post at once, so the theme must be applied within it. Only
        // the Glide-loaded icons and the control background need polling.
        EventBus.getDefault().post(new ApplyThemeEvent("21"));

        ViewAnimator slides = launcher.findViewById(R.id.viewAnimator);
        assertEquals(View.VISIBLE, slides.getVisibility());
        assertEquals(2, slides.getChildCount());
        // Type 3 builds one slide per slot. Only the first slot has sub-slots, so only it gets the
        // view with id 100, holding a one-shot two-frame animation.
        AnimationDrawable overlay = (AnimationDrawable) slides.getChildAt(0).findViewById(100).getBackground();
        assertEquals(2, overlay.getNumberOfFrames());
        assertTrue(overlay.isOneShot());
        assertNull(slides.getChildAt(1).findViewById(100));
        assertEquals(View.GONE, launcher.findViewById(R.id.videoView).getVisibility());
        ImageView phone = launcher.findViewById(R.id.BtnPhone), store = launcher.findViewById(R.id.storeButton);
        TestSupport.waitFor(() -> phone.getDrawable() instanceof GlideDrawable && store.getDrawable() instanceof GlideDrawable
                && launcher.findViewById(R.id.control).getBackground() != null);
    }

    @Test
    public void destroyedHomeStopsItsSlidesAndHearsNoThemes() throws Exception {
        // Cuts the slide duration from 4000 to 100 ms, so a slide animator that kept running would
        // visibly change slides during the watch below.
        write(new File(jsonTheme("26", "3"), "file.json"), String.format(JSON, "3").replace("4000", "100"));
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        EventBus.getDefault().post(new ApplyThemeEvent("26"));
        ViewAnimator slides = controller.get().findViewById(R.id.viewAnimator);
        controller.pause().stop().destroy();
        TestSupport.settle(100);
        // After destroy, the shown slide must stay the same across ten 40 ms waits.
        int shown = slides.getDisplayedChild();
        for (int i = 0; i < 10; i++) {
            TestSupport.settle(40);
            assertEquals(shown, slides.getDisplayedChild());
        }
        // A theme event after destroy must leave the two slides untouched, showing the destroyed
        // launcher no longer reacts to theme events.
        EventBus.getDefault().post(new ApplyThemeEvent(Constants.DEFAULT_THEME_ID));
        assertEquals(2, slides.getChildCount());
    }

    @Test
    public void eachThemeTypeShowsItsOwnLayers() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ViewAnimator slides = launcher.findViewById(R.id.viewAnimator);
        VideoView video = launcher.findViewById(R.id.videoView);
        ImageView looping = launcher.findViewById(R.id.animatedImageView), back = launcher.findViewById(R.id.backImageView);

        File top = jsonTheme("22", "4");
        EventBus.getDefault().post(new ApplyThemeEvent("22"));
        // Type 4 shows the video view, playing clip.mp4 from the theme folder.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(top.getAbsolutePath() + "/clip.mp4", shadowOf(video).getVideoURIString());

        jsonTheme("23", "5");
        EventBus.getDefault().post(new ApplyThemeEvent("23"));
        // Type 5 hides the video and shows the three-frame layer as a looping animation beside the
        // two slides.
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(2, slides.getChildCount());
        assertEquals(View.VISIBLE, looping.getVisibility());
        AnimationDrawable layer = (AnimationDrawable) looping.getBackground();
        assertEquals(3, layer.getNumberOfFrames());
        assertFalse(layer.isOneShot());

        jsonTheme("24", "6");
        EventBus.getDefault().post(new ApplyThemeEvent("24"));
        // Type 6 hides the looping layer and shows the background image. Glide loads that image,
        // hence the polling.
        assertEquals(View.GONE, looping.getVisibility());
        TestSupport.waitFor(() -> back.getVisibility() == View.VISIBLE && back.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void drawerCellsWearTheSelectedThemesAppBackground() throws Exception {
        jsonTheme("25", "3");
        // The drawer reads the selected theme id rather than the current one. One installed app
        // gives it a cell to dress.
        CachingUtils.saveValues(context, "25", Constants.SELECTED_THEME_ID);
        TestSupport.installApp("com.example.notes", "Notes");
        AppsActivity drawer = Robolectric.buildActivity(AppsActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            ImageView cell = drawer.findViewById(R.id.backIcon);
            return cell != null && cell.getDrawable() instanceof GlideDrawable;
        });
    }

    @Test
    public void themeZipUnpacksWithOrWithoutTopFolder() throws Exception {
        ThemeHandler handler = ThemeHandler.newInstance(context);
        // Entry 0 is unused. Zip 1 puts file.json under a pkg folder and zip 2 puts it at the
        // root; both must unpack into a folder that loadTheme reads as type 4, video.
        String[] entries = {"", "pkg/file.json", "file.json"};
        // Before any zip exists, the theme cannot load and null is returned.
        assertNull(handler.loadTheme("1"));
        for (int id = 1; id < 3; id++) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(themes, id + ".zip")))) {
                zip.putNextEntry(new ZipEntry(entries[id]));
                zip.write(String.format(JSON, "4").getBytes());
            }
            assertEquals(ThemeType.THEME_VIDEO, handler.loadTheme("" + id).getThemeType());
            assertTrue(new File(handler.getFullThemeDir("" + id), "file.json").isFile());
        }
        // With a top folder in the zip, the theme directory is that inner pkg folder, with a
        // trailing slash.
        assertEquals(new File(themes, "1/pkg").getAbsolutePath() + "/", handler.getFullThemeDir("1"));
    }

    @Test
    public void periodBackgroundHijriObjectFloatingAndIndicators() throws Exception {
        // At 10:00 local time the object should show the image for today's Hijri day. Only that
        // one of h1..h30 is written, as the third image, so width 3 proves the choice.
        String day = "h" + tabularHijri(LocalDate.now(clockAt(10)))[0] + ".png";
        StringBuilder imgs = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            imgs.append("<img i=\"").append(i).append("\">h").append(i + 1).append(".png</img>");
        }
        // not.png and sel.png get widths 1 and 2, so the indicator check below shows its first dot
        // uses the selected image. Position 9 is checked below as bottom-right alignment.
        xmlTheme("40", "<theme><type>2</type><selected>sel.png</selected><notselected>not.png</notselected>" + String.format(PERIODS,
                "COLOR", "#123456") + "<object><type>1</type><floating>true</floating><when>3,2</when><position>9</position><imgs>"
                + imgs + "</imgs></object></theme>", "not.png", "sel.png", day);
        // The accelerometer is registered before the launcher is built, so a floating object can
        // subscribe to it at startup.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        // The period colour #123456 comes back with full alpha added.
        assertEquals(0xFF123456, ((ColorDrawable) launcher.findViewById(R.id.container).getBackground()).getColor());
        ImageView object = launcher.findViewById(R.id.animatedObject);
        assertEquals(3, width(object.getDrawable()));
        int[] rules = ((RelativeLayout.LayoutParams) object.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertEquals(2, width(((ImageView) ((LinearLayout) launcher.findViewById(R.id.indicator)).getChildAt(0)).getDrawable()));

        assertTrue(sensors.hasListener(launcher, accelerometer));
        float x = object.getX(), y = object.getY();
        // A tilt of x -5, y 3 moves the object by +3 on x and +5 on y: the axes swap and x changes
        // sign.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-5, 3, 0}).build());
        assertEquals(x + 3, object.getX(), 0.01);
        assertEquals(y + 5, object.getY(), 0.01);
    }

    @Test
    public void framesPlayOnceFromTheFirstOrLoop() throws Exception {
        clockAt(10);
        String start = "<theme><type>2</type>" + String.format(PERIODS, "IMG", "bg.png");
        // Background bg.png is the fourth image, so width 4, and frames f0, f1, f2 have widths 1,
        // 2, 3. Type 2 with 1000 ms is expected to play once and stop on the last frame.
        xmlTheme("41", start + String.format(FRAMES, 2, 1000), "f0.png", "f1.png", "f2.png", "bg.png");
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        ImageView frame = controller.get().findViewById(R.id.animatedObject);

        assertEquals(4, width(controller.get().findViewById(R.id.container).getBackground()));
        TestSupport.waitFor(() -> frame.getDrawable() != null);
        assertEquals(1, width(frame.getDrawable()));
        int[] rules = ((RelativeLayout.LayoutParams) frame.getLayoutParams()).getRules();
        // Position 5 centres the frame both ways.
        assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.CENTER_VERTICAL] != 0);
        TestSupport.waitFor(() -> width(frame.getDrawable()) == 3);
        // The frame is still the last one well after a further frame time. Its x equals its
        // laid-out left, so no offset is applied.
        TestSupport.settle(1500);
        assertEquals(3, width(frame.getDrawable()));
        assertTrue(frame.getLeft() > 0);
        assertEquals(frame.getLeft(), frame.getX(), 0.01);

        // Pausing, switching the current theme to type 3 with 60 ms frames and resuming must load
        // the new theme. Reaching width 3 and then width 1 again shows that it loops.
        controller.pause();
        xmlTheme("42", start + String.format(FRAMES, 3, 60), "f0.png", "f1.png", "f2.png", "bg.png");
        controller.resume();
        TestSupport.waitFor(() -> width(frame.getDrawable()) == 3);
        TestSupport.waitFor(() -> width(frame.getDrawable()) == 1);
        controller.pause();
    }

    @Test
    public void hijriDateFollowsTheTabularCalendarAndTurnsAtSunset() {
        // Hours 10 and 20 fall either side of 18:00, which the test treats as sunset; from then on
        // the Islamic day is tomorrow's.
        for (int hour : new int[]{10, 20}) {
            LocalDate today = LocalDate.now(clockAt(hour)), islamicDay = hour >= 18 ? today.plusDays(1) : today;
            int[] expected = tabularHijri(islamicDay);
            // hijri(true) applies the sunset turn. Index 0 is the Gregorian day of the month, and
            // indices 5 to 7 are the Hijri day, month and year; hijri(false) keeps today's Hijri
            // day.
            double[] date = new DateHigri().hijri(true);
            assertArrayEquals(new double[]{today.getDayOfMonth(), expected[0], expected[1], expected[2]},
                    new double[]{date[0], date[5], date[6], date[7]}, 0);
            assertEquals(tabularHijri(today)[0], new DateHigri().hijri(false)[5], 0);
            // The text starts with the Islamic day's weekday in English and its day number, and
            // ends with the year and AH.
            String text = new DateHigri().writeIslamicDate();
            assertTrue(text, text.startsWith(islamicDay.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + ", "
                    + expected[0] + " ") && text.endsWith(" " + expected[2] + " AH"));
        }
    }
}
