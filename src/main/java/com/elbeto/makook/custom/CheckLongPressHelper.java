package com.elbeto.makook.custom;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects a long press on a view that does not get the touches itself, such as a widget host
 * whose hosted views consume them: the owner posts a check when the finger goes down and cancels
 * it when the finger goes up.
 */
public class CheckLongPressHelper {

    private View mView;
    // Posting through a handler rather than the view runs the check even before the view is
    // attached to a window.
    private Handler mHandler = new Handler();
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    class CheckForLongPress implements Runnable {
        public void run() {
            mView.performLongClick();
            mHasPerformedLongPress = true;
        }
    }

    public CheckLongPressHelper(View v) {
        mView = v;
    }

    /**
     * Performs the view's long click once the long-press timeout has passed, unless
     * cancelLongPress comes first.
     */
    public void postCheckForLongPress() {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Removes a pending check and forgets a long press already performed.
     */
    public void cancelLongPress() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;
        }
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }
}
