package com.elbeto.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView whose items can be dragged while it is in edit mode.
 * <p>
 * Outside edit mode it is a plain GridView. In edit mode it takes every touch itself: a tap on an
 * item calls OnClickListener.onClick; pressing an item and moving past the touch slop lifts it
 * (its cell is hidden and a picture of it follows the finger). While dragging:
 * <ul>
 * <li>over the middle of another item (the inner half of its cell) the over listener is told once
 * per target, and releasing there is a drop onto that item;</li>
 * <li>resting on the rest of another item's cell for REORDER_DELAY ms, the two items trade places
 * through the adapter (the finger passes that band on its way to an item's middle);</li>
 * <li>entering or leaving the home rectangle (screen coordinates) is reported, and releasing
 * inside it is a home drop.</li>
 * </ul>
 * The adapter must implement DynamicGridAdapterInterface.
 */
public class DynamicGridView extends GridView {

    private static final long REORDER_DELAY = 250;

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    public interface OnOverViewListener {
        void onOverPositionsChanged(int oldPosition, int newPosition);

        void onDrop(int oldPosition, int newPosition);
    }

    public interface OnHomeOverListener {
        void onHomeOverDrop(int position);

        void onHomeOverChanged(boolean isOver);
    }

    public interface OnClickListener {
        void onClick(int position);
    }

    private OnDragListener mDragListener;
    private OnEditModeChangeListener mEditModeChangeListener;
    private OnOverViewListener mOverViewListener;
    private OnHomeOverListener mHomeOverListener;
    private OnClickListener mClickListener;

    private final int mTouchSlop;
    private boolean mEditMode;
    private Rect mHomeRect;

    // The gesture under way in edit mode.
    private int mDownPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mDragPosition = INVALID_POSITION;
    private int mOverPosition = INVALID_POSITION;
    private int mReorderTarget = INVALID_POSITION;
    private boolean mHomeOver;

    // The picture of the dragged cell and where it is drawn.
    private Bitmap mHoverBitmap;
    private int mHoverLeft;
    private int mHoverTop;
    private int mHoverStartLeft;
    private int mHoverStartTop;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener listener) {
        this.mDragListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.mEditModeChangeListener = listener;
    }

    public void setOnOverViewListener(OnOverViewListener listener) {
        this.mOverViewListener = listener;
    }

    public void setOnHomeOverListener(OnHomeOverListener listener) {
        this.mHomeOverListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * The drop area of the home bar, in screen coordinates.
     */
    public void setHomeRect(Rect homeRect) {
        this.mHomeRect = homeRect;
    }

    public void startEditMode() {
        mEditMode = true;
        if (mEditModeChangeListener != null) {
            mEditModeChangeListener.onEditModeChanged(true);
        }
    }

    /**
     * Leaves edit mode, ending any drag without a drop.
     */
    public void stopEditMode() {
        endDrag();
        mDownPosition = INVALID_POSITION;
        mEditMode = false;
        if (mEditModeChangeListener != null) {
            mEditModeChangeListener.onEditModeChanged(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the cells never see touches; the grid handles them all.
        return mEditMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEditMode) {
            return super.onTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownPosition = pointToPosition((int) x, (int) y);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mDownPosition != INVALID_POSITION
                        && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    startDrag(mDownPosition);
                }
                if (mDragging) {
                    dragTo(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    dragTo(x, y);
                    drop();
                } else if (mDownPosition != INVALID_POSITION && mClickListener != null) {
                    // The finger never left the slop, so this is a tap.
                    mClickListener.onClick(mDownPosition);
                }
                mDownPosition = INVALID_POSITION;
                break;

            case MotionEvent.ACTION_CANCEL:
                endDrag();
                mDownPosition = INVALID_POSITION;
                break;
        }
        return true;
    }

    /**
     * Lifts the item: its cell is hidden and a picture of it is drawn under the finger.
     */
    private void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        mHoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(mHoverBitmap));
        mHoverStartLeft = cell.getLeft();
        mHoverStartTop = cell.getTop();
        mHoverLeft = mHoverStartLeft;
        mHoverTop = mHoverStartTop;

        mDragging = true;
        mDragPosition = position;
        mOverPosition = INVALID_POSITION;
        mHomeOver = false;
        updateCellsVisibility();
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    /**
     * Moves the picture with the finger and works out what the finger is over.
     */
    private void dragTo(float x, float y) {
        mHoverLeft = mHoverStartLeft + (int) (x - mDownX);
        mHoverTop = mHoverStartTop + (int) (y - mDownY);
        invalidate();

        int[] location = new int[2];
        getLocationOnScreen(location);
        boolean homeOver = mHomeRect != null
                && mHomeRect.contains(location[0] + (int) x, location[1] + (int) y);
        if (homeOver != mHomeOver) {
            mHomeOver = homeOver;
            if (mHomeOverListener != null) {
                mHomeOverListener.onHomeOverChanged(homeOver);
            }
        }
        if (homeOver) {
            mOverPosition = INVALID_POSITION;
            cancelReorder();
            return;
        }

        int target = pointToPosition((int) x, (int) y);
        if (target == INVALID_POSITION || target == mDragPosition) {
            mOverPosition = INVALID_POSITION;
            cancelReorder();
            return;
        }
        View cell = getChildAt(target - getFirstVisiblePosition());
        int marginX = cell.getWidth() / 4;
        int marginY = cell.getHeight() / 4;
        boolean middle = x >= cell.getLeft() + marginX && x < cell.getRight() - marginX
                && y >= cell.getTop() + marginY && y < cell.getBottom() - marginY;
        if (middle) {
            cancelReorder();
            if (target != mOverPosition) {
                mOverPosition = target;
                if (mOverViewListener != null) {
                    mOverViewListener.onOverPositionsChanged(mDragPosition, target);
                }
            }
        } else {
            mOverPosition = INVALID_POSITION;
            if (target != mReorderTarget) {
                cancelReorder();
                mReorderTarget = target;
                postDelayed(mReorder, REORDER_DELAY);
            }
        }
    }

    /**
     * Trades the dragged item with the one the finger has rested on.
     */
    private final Runnable mReorder = new Runnable() {
        @Override
        public void run() {
            int target = mReorderTarget;
            mReorderTarget = INVALID_POSITION;
            DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
            if (mDragging && adapter.canReorder(target)) {
                int oldPosition = mDragPosition;
                adapter.reorderItems(oldPosition, target);
                mDragPosition = target;
                updateCellsVisibility();
                if (mDragListener != null) {
                    mDragListener.onDragPositionsChanged(oldPosition, target);
                }
            }
        }
    };

    private void cancelReorder() {
        removeCallbacks(mReorder);
        mReorderTarget = INVALID_POSITION;
    }

    /**
     * Ends the drag at the finger's last place: a home drop inside the home rectangle, a drop onto
     * the item whose middle is under the finger, or nothing more.
     */
    private void drop() {
        int dragPosition = mDragPosition;
        int overPosition = mOverPosition;
        boolean homeOver = mHomeOver;
        endDrag();
        if (homeOver) {
            if (mHomeOverListener != null) {
                mHomeOverListener.onHomeOverDrop(dragPosition);
            }
        } else if (overPosition != INVALID_POSITION) {
            if (mOverViewListener != null) {
                mOverViewListener.onDrop(dragPosition, overPosition);
            }
        }
    }

    private void endDrag() {
        cancelReorder();
        mDragging = false;
        mDragPosition = INVALID_POSITION;
        mOverPosition = INVALID_POSITION;
        mHomeOver = false;
        mHoverBitmap = null;
        updateCellsVisibility();
        invalidate();
    }

    /**
     * Hides the dragged item's cell and shows all the others.
     */
    private void updateCellsVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean dragged = mDragging && getFirstVisiblePosition() + i == mDragPosition;
            getChildAt(i).setVisibility(dragged ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells rebuilt after the items traded places must hide the dragged item's new cell.
        if (mDragging) {
            updateCellsVisibility();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverBitmap != null) {
            canvas.drawBitmap(mHoverBitmap, mHoverLeft, mHoverTop, null);
        }
    }
}
