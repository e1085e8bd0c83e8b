/*
 * Applies each frame's animated fraction as the menu view's X and Y scale, and uses a zero
 * fraction as the signal to finish shrinking.
 */
package pin.pinterest.downloader.dialog;

import android.animation.ValueAnimator;

/**
 * AnimatorListener
 */
public class MenuScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PMenuDialog.AnimationState target;

    public MenuScaleUpdateListener(PMenuDialog.AnimationState target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = animation.getAnimatedFraction(); //get scale factor between 0 and 1
        target.view.setScaleX(scale);
        target.view.setScaleY(scale);
        // A fraction of zero or less means the view is fully shrunk. The dialog's animation state
        // is then cleared and the menu is dismissed.
        if (scale <= 0) {
            // scale <= 0, view invisible
            target.menuDialog.animationState = null;
            target.menuDialog.dismissMenu();
        }
    }
}
