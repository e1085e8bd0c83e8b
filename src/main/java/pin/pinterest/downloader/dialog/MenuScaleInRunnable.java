/*
 * Grows a menu view from nothing to full size over 250 ms, anchored at the corner its gravity code
 * names. It is a Runnable, and it reads the view's size to place the pivot, so it must run after
 * the view has been measured and laid out.
 */
package pin.pinterest.downloader.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * View show Animation by scale
 */
public class MenuScaleInRunnable implements Runnable {
    public final PMenuDialog.AnimationState target;

    public MenuScaleInRunnable(PMenuDialog.AnimationState target) {
        this.target = target;
    }

    /**
     * Gravity 4 puts the pivot at the bottom-right corner, 2 at the top-right, 1 at the top-left
     * and 3 at the bottom-left. Any other value keeps the view's current pivot.
     */
    @Override
    public void run() {
        //set View show gravity position
       if (target.gravity == 4) {
            target.view.setPivotX(target.view.getMeasuredWidth());
            target.view.setPivotY(target.view.getHeight());
        } else if (target.gravity == 2) {
            target.view.setPivotX(target.view.getMeasuredWidth());
            target.view.setPivotY(0f);
        } else if (target.gravity == 1) {
            target.view.setPivotX(0f);
            target.view.setPivotY(0f);
        } else if (target.gravity == 3) {
            target.view.setPivotX(0f);
            target.view.setPivotY(target.view.getHeight());
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction goes from 0 to 1, so the view starts at zero scale and ends at its
                // natural size.
                float scale = animation.getAnimatedFraction();
                target.view.setScaleX(scale);
                target.view.setScaleY(scale);
            }
        });
        valueAnimator.setDuration(250).setInterpolator(new FastOutSlowInInterpolator());

        valueAnimator.start();
    }

}
