/*
 * Lays out every adapter view end to end in one row, and scrolls by shifting all children by a
 * single offset, mCurrentX, which is clamped to 0..mMaxX. All touches go to a gesture detector:
 * drags move the offset directly, flings run the Scroller that computeScroll follows frame by
 * frame, and taps are matched to a child. setAdapter only marks the data as changed; onLayout then
 * rebuilds, measures and places the children.
 */
package silver.spoon.videobgchanger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Shows all of its adapter's views side by side in one row, scrolled sideways by dragging or
 * flinging. A tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and cleared once onLayout has rebuilt the children, so item views are
     * recreated only after a new adapter is set.
     */
    private boolean mDataChanged = false;
    private int mCurrentX = 0;
    /**
     * Total child width minus the view width, never below 0; children totalling 300 px in a 200 px
     * view give 100.
     */
    private int mMaxX = 0;
    private Scroller mScroller;
    private GestureDetector mGesture;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so dragging left by 10 px raises the
                // offset by 10 and moves the row left.
                moveTo((int) (mCurrentX + distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset grows as content moves left. The fling is
                // bounded to 0..mMaxX, and invalidate leads to computeScroll.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index serves as the adapter position, which holds because
                        // onLayout adds one child per adapter item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mDataChanged = true;
        mCurrentX = 0;
        mScroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Width is unconstrained so each item takes its natural width, while height is tied to
            // this view's height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
            totalWidth += child.getMeasuredWidth();
        }
        mMaxX = Math.max(0, totalWidth - getWidth());
        // Reapplying the current offset clamps it to the new mMaxX, for example after the row gets
        // shorter, and places the children.
        moveTo(mCurrentX);
    }

    /** Clamps the offset to 0..mMaxX and puts the children in place for it. */
    private void moveTo(int x) {
        mCurrentX = Math.max(0, Math.min(x, mMaxX));
        // An offset of 50 puts the first child's left edge at -50, and each following child starts
        // where the previous one ends.
        int childLeft = -mCurrentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame moves to the Scroller's position and requests another
        // frame.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector, so drags that start on an item still scroll.
        return mGesture.onTouchEvent(ev);
    }
}
