/*
 * Extends ViewPager with a public canScroll flag, which both touch entry points check before
 * handing the event to the pager's own handling.
 */
package pin.pinterest.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off (while the files page selects items).
 */
public class CustomViewPager extends ViewPager {
    public boolean canScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Returning false while canScroll is off stops the pager from claiming drag gestures, so the
     * event goes on to its children instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
