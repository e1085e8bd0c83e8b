/*
 * Floating overlay window view that can be dragged around the screen. The constructor builds the
 * WindowManager parameters but does not add the view, and the x and y it receives become the
 * initial window position. onInterceptTouchEvent records the press point and claims the gesture
 * once the finger moves beyond the touch slop. After that, onTouchEvent moves the window so the
 * finger keeps its offset inside it.
 */
package com.mobile.videoplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.util.PlayerUtils;

import com.mobile.videoplayer.R;

/**
 * 悬浮播放
 */
@SuppressLint("ViewConstructor")
public class FloatView extends FrameLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * These hold the initial window position until the first press. After that they hold the
     * finger's offset inside the view, which keeps that point under the finger while dragging.
     */
    public int touchOffsetX;
    public int touchOffsetY;

    public int downRawX;
    public int downRawY;

    public FloatView(@NonNull Context context, int x, int y) {
        super(context);
        touchOffsetX = x;
        touchOffsetY = y;
        setBackgroundResource(R.drawable.video_shape_float_window_background);
        int padding = PlayerUtils.dp2px(getContext(), 1);
        setPadding(padding, padding, padding, padding);

        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_SYSTEM_ALERT. Either type needs the overlay permission when the view is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The window is not focusable, so key input keeps going to the window behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.windowAnimations = R.style.FloatWindowAnimation;
        // Top-start gravity makes x and y offsets from the top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        //窗口大小
        int width = PlayerUtils.dp2px(getContext(), 250);
        layoutParams.width = width;
        // The window is 16:9. At a density of 3 the width is 750 px and the height is 750 * 9 / 16
        // = 421 px.
        layoutParams.height = width * 9 / 16;
        //窗口位置
        layoutParams.x = touchOffsetX;
        layoutParams.y = touchOffsetY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                touchOffsetX = (int) ev.getX();
                //由于getRawX和getRawY包含状态栏高度，我们需要减去
                double y = ev.getY();
                Context context = getContext();
                int statusBarHeight = 0;
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                // The status bar height is added to the offset so that dragging subtracts it from
                // rawY. Example: local y 40 and a status bar of 72 give an offset of 112, so rawY
                // 500 places the window at y 388.
                touchOffsetY = (int) (y + statusBarHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(ev.getRawX() - downRawX);
                float yDistance = Math.abs(ev.getRawY() - downRawY);
                // Returning true takes the gesture from child views once it becomes a drag. Short
                // taps still reach the children.
                return xDistance > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || yDistance > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                //根据手指的坐标设置窗口的拖动位置
                layoutParams.x = x - touchOffsetX;
                layoutParams.y = y - touchOffsetY;
                //更新WindowManager中的窗口坐标
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        return super.onTouchEvent(event);
    }
}
