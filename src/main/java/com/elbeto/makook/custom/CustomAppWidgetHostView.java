package com.elbeto.makook.custom;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;

import java.io.Serializable;

/**
 * Host view that detects long presses at its own level, before the hosted widget's child views
 * consume the touches.
 */
public class CustomAppWidgetHostView extends
        AppWidgetHostView implements Serializable {

    private static final long serialVersionUID = 1L;
    private CheckLongPressHelper mLongPressHelper;
    Context context;

    public CustomAppWidgetHostView(Context context) {
        super(context);
        this.context = context;
        mLongPressHelper = new CheckLongPressHelper(this);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the long press has fired, returning true takes the rest of the gesture away from
        // the widget.
        if (mLongPressHelper.hasPerformedLongPress()) {
            // we need to cancel the longpress here
            mLongPressHelper.cancelLongPress();

            // we handled the original trigger, so we don't want to start
            // an drag as well.
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Watch for long press events at this level
                mLongPressHelper.postCheckForLongPress();
                break;
            // Movement does not cancel a pending long-press check here.
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel any pending long press.
                mLongPressHelper.cancelLongPress();
                break;
        }
        return false;
    }

    /**
     * Clears both the framework's pending long press and the helper's.
     */
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

}
