/*
 * Adapter-backed horizontal strip. Every item view is built fresh, because getView always gets a
 * null convertView. The children are always a run of consecutive adapter positions starting at
 * mFirstPosition. onLayout rebuilds that run from the old left offset, and scrollItems moves it,
 * refills both sides and clamps the ends. On touch, a down is recorded, a move past the touch slop
 * turns the gesture into a drag, and an up with no drag becomes a tap on the item under the
 * finger.
 */
package photography.video.tool.photoeraser;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's views out left to right, each as high as the list. Only the visible items
 * are children; a drag scrolls them with the finger, and a tap on an item calls performItemClick
 * with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Adapter position of child 0, so child i is always position mFirstPosition + i. fill keeps
     * this true as it drops or adds views at the front.
     */
    private int mFirstPosition;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    /**
     * Distance in pixels the finger must move from the down point before the gesture counts as a
     * drag rather than a tap.
     */
    private final int mTouchSlop;
    /**
     * Any data change drops every item view and goes back to position 0, so the scroll position is
     * lost.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its changes no longer reset this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    /**
     * Selection is not supported: there is never a selected view, and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        mFirstPosition = 0;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Items are laid out anew at the same scroll position, with the list's current height.
        int firstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        removeAllViewsInLayout();
        if (mAdapter.getCount() > 0) {
            // Only the first item is placed here; scrollItems(0) then fills the rest of the width.
            // For example, with firstLeft -30 the first item sits at -30, and fill adds items to
            // its right until the width is covered.
            addItem(mFirstPosition, -1, firstLeft);
        }
        scrollItems(0);
    }

    /** Adds the item's view with its left edge at left and returns its width. */
    private int addItem(int position, int index, int left) {
        // A null convertView means a new view on every call; nothing is reused.
        View child = mAdapter.getView(position, null, this);
        LayoutParams params = child.getLayoutParams();
        addViewInLayout(child, index, params != null ? params : generateDefaultLayoutParams(), true);
        // The width is left free and the height is forced, so each item keeps its own width but is
        // exactly as tall as the list. In a 200-pixel-high list, every child is measured at 200.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        child.layout(left, 0, left + width, getHeight());
        return width;
    }

    /** Drops the items that left the view and adds those that came into it, on both sides. */
    private void fill() {
        // A child whose right edge is at or left of 0 is fully hidden. Removing it and advancing
        // mFirstPosition keeps child i at position mFirstPosition + i.
        while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
            removeViewInLayout(getChildAt(0));
            mFirstPosition++;
        }
        // Removing views from the right end changes no positions.
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // Stops at the adapter's end even if a gap is left on the right; scrollItems closes that
        // gap afterwards.
        while (right < getWidth() && mFirstPosition + getChildCount() < mAdapter.getCount()) {
            right += addItem(mFirstPosition + getChildCount(), -1, right);
        }
        int left = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        while (left > 0 && mFirstPosition > 0) {
            // Index 0 inserts the view before the others. It is laid out at left and then moved
            // left by its own width, so its right edge meets the old first item. With left 40 and
            // width 100 it goes to 40..140, then to -60..40, and left becomes -60.
            int width = addItem(--mFirstPosition, 0, left);
            getChildAt(0).offsetLeftAndRight(-width);
            left -= width;
        }
    }

    private void offsetItems(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /** Moves the items dx to the right, kept so that no gap shows before the first or after the last. */
    private void scrollItems(int dx) {
        offsetItems(dx);
        fill();
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // If the adapter's last item ends short of the right edge, shift pulls the items right;
        // the first item, though, may never start right of 0. Width 1080 with items at -100..900:
        // shift is 180, limited to 100. Items at 0..600: min(480, 0) is 0, so a short list stays
        // left-aligned. After a drag to the right that leaves the first item at +50, shift becomes
        // -50.
        int shift = 0;
        View last = getChildAt(count - 1);
        if (mFirstPosition + count == mAdapter.getCount() && last.getRight() < getWidth()) {
            shift = getWidth() - last.getRight();
        }
        if (mFirstPosition == 0) {
            shift = Math.min(shift, -getChildAt(0).getLeft());
        }
        if (shift != 0) {
            offsetItems(shift);
            // A second fill is needed because the shift can uncover new items or hide others.
            fill();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is crossed the gesture stays a drag until the next down. mLastX
                // still holds the down point, so the first scroll includes the slop distance.
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Only the rounded step is added to mLastX, so fractions carry over. Two moves
                    // of 0.4: the first rounds to 0 and leaves mLastX unchanged; the second sees
                    // 0.8 and scrolls by 1.
                    int dx = Math.round(event.getX() - mLastX);
                    mLastX += dx;
                    scrollItems(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // A tap is taken only on an up that had no drag; the item's position is its
                    // child index plus mFirstPosition.
                    clickItemAt((int) event.getX(), (int) event.getY());
                }
                break;
        }
        // Every event is consumed, even outside items, so the list receives the rest of the
        // gesture.
        return true;
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
