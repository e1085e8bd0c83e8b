/*
 * Lets a drag from the left edge slide an activity's content off to the right and finish the
 * activity. attachToActivity moves the decor view's first child into this layout. The two touch
 * methods feed ViewDragHelper, which moves that child through DragCallback. settleRunnable
 * animates the release and finishes the activity once the content reaches the right edge. With
 * enableGesture false, touches fall back to plain FrameLayout handling.
 */
package com.mobile.swipe;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content right, and
 * releasing it past a third of the width (or with a fast fling) finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    public final ViewDragHelper dragHelper;
    public boolean enableGesture = true;
    public Activity activity;
    public View contentView;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the decor view's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the whole window content, so this must run after the
        // content view is set.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onInterceptTouchEvent(ev);
        }
        // Touches are taken from children only once the helper sees an edge drag, so ordinary taps
        // still reach them.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * Moves the released content one animation frame on; once it has left the screen the activity
     * finishes.
     */
    public final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // continueSettling returns true while the view is still moving, so the runnable
            // reposts itself each frame. Once it stops, the activity finishes only if the content
            // ended at full width, not when it snapped back to 0. The isFinishing check avoids
            // finishing twice.
            if (dragHelper.continueSettling(false)) {
                postOnAnimation(this);
            } else if (contentView.getLeft() >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                // No exit animation is played, since the content is already off-screen.
                activity.overridePendingTransition(0, 0);
            }
        }
    };

    public class DragCallback extends ViewDragHelper.Callback {
        public boolean edgeTouched = false;

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the content view is captured, and only after a touch at the left edge.
            return edgeTouched && child == contentView;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            edgeTouched = (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range lets the helper capture horizontal drags at all.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // With width 1080, a left of -20 becomes 0 and a left of 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            edgeTouched = false;
            // Closes on a fling faster than four times the minimum velocity, or past a third of
            // the width. With width 1080 the threshold is 360: a left of 400 closes, a left of 300
            // snaps back.
            boolean close = xvel > dragHelper.getMinVelocity() * 4 || releasedChild.getLeft() > getWidth() / 3;
            // false means the view is already at its target, so the runnable runs once now to
            // finish or stay.
            if (dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0)) {
                postOnAnimation(settleRunnable);
            } else {
                settleRunnable.run();
            }
        }
    }
}
