/*
 * Draws a web-page loading bar: a fill whose width follows a 0–100 progress value, plus a
 * highlight that sweeps across repeatedly while loading. Progress set before the view has a width
 * is stored and applied on the first pre-draw pass. Reaching 100 schedules a reset that empties
 * the bar and stops the sweep.
 */
package pin.pinterest.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class WebViewProgressBar extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Moves the highlight from 2.5 of its own widths left of its position to one width right,
     * linearly over 1500 ms, restarting forever.
     */
    public final Animation animation;
    public View highlight;
    public FrameLayout progressFill;
    public int progress = 0;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        LayoutInflater.from(context).inflate(R.layout.webview_progress_bar, this, true);
        progressFill = findViewById(R.id.fl_progress);
        highlight = findViewById(R.id.v_progress_highlight);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed again after its first pre-draw, so it only covers the first
        // layout after attaching.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        // Before the first layout getWidth() is 0, so setProgress stored the value without sizing
        // the fill; here the width is known.
        if (this.progress > 0) {
            // Cleared first, or setProgress would skip the stored value as unchanged and never
            // apply its width.
            int stored = this.progress;
            this.progress = 0;
            setProgress(stored);
        }

        getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    public void setProgress(int newProgress) {
        if (this.progress != newProgress) {
            // Finishing keeps the full bar on screen for 100 ms, then sets progress back to 0 and
            // hides the highlight.
            if (newProgress == 100) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(0);
                        highlight.clearAnimation();
                        highlight.setVisibility(GONE);
                    }
                }, 100);
            }
            this.progress = newProgress;
            if (getWidth() > 0) {
                // Integer maths gives the fill width: a 600 px bar at progress 40 gets (600 * 40)
                // / 100 = 240 px.
                progressFill.getLayoutParams().width = (getWidth() * newProgress) / 100;
                progressFill.requestLayout();
            }
            // The sweep starts only on the change from hidden to visible, so repeated updates do
            // not restart the animation.
            if (newProgress > 0 && this.highlight.getVisibility() != VISIBLE) {
                this.highlight.setVisibility(VISIBLE);
                this.highlight.startAnimation(this.animation);
            }
        }
    }
}
