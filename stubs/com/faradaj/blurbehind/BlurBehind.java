// Stand-in for com.faradaj.blurbehind.BlurBehind (BlurBehind UI library, not served by any
// registry). A small working replacement: it captures what an activity shows, blurs it, and sets
// the blurred picture as the window background of the next activity.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurs the screen of one activity to serve as the background of another.
 */
public class BlurBehind {

    /** The capture is shrunk by this factor before blurring. */
    private static final int DOWNSCALE = 8;
    /** Box radius, in pixels of the shrunk capture. */
    private static final int RADIUS = 4;
    /** Box passes; three come close to a gaussian blur. */
    private static final int PASSES = 3;

    private static BlurBehind instance;

    private Bitmap blurred;
    private int alpha = 255;
    private int filterColor = Color.TRANSPARENT;

    private BlurBehind() {
    }

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    /**
     * Captures the activity's window, blurs a shrunk copy of it, keeps the result and calls the
     * listener. The shrunk copy is small enough to blur at once on the calling thread.
     */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap capture = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
                Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(capture));

        int width = Math.max(1, capture.getWidth() / DOWNSCALE);
        int height = Math.max(1, capture.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(capture, width, height, true);
        capture.recycle();

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        listener.onBlurComplete();
    }

    /** Opacity (0 to 255) of the blurred picture in the background. */
    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Colour the blurred picture is laid over in the background. */
    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    /**
     * Makes the last blurred picture, at the given alpha over the filter colour, the window
     * background of the activity. Before any capture there is no picture, and the window keeps
     * its background.
     */
    public void setBackground(Activity activity) {
        if (blurred == null) {
            return;
        }
        Bitmap background = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(filterColor);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(blurred, 0, 0, paint);
        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
    }

    /**
     * One box blur pass along one direction. Runs over `lines` lines of `length` pixels each;
     * `step` is the distance between neighbours on a line and `lineStep` between line starts.
     * Reads from `in`, writes to `out`, each channel averaged over 2 * RADIUS + 1 pixels (edges
     * repeated).
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -RADIUS; k <= RADIUS; k++) {
                int c = in[start + clamp(k, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[start + clamp(i - RADIUS, length) * step];
                int entering = in[start + clamp(i + RADIUS + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
