/*
 * Non-cancelable loading dialog that closes itself delayMillis after its view is built and then
 * calls dismissListener. onStart pins the window to the bottom at full width, with a 0.6 dim
 * behind it and a transparent window background.
 */
package pin.pinterest.downloader.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class ADLoadingDialog extends PBaseDialog {
    public DismissCallback dismissListener;
    /**
     * Static, so one value is shared by every instance; it is read when initView posts the timer,
     * so a change affects only dialogs built afterwards.
     */
    public static int delayMillis = 1500;

    @Override
    public int getLayoutId() {
        return R.layout.layout_ad_loading;
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        // Posting on the dialog's view runs the close on the main thread once delayMillis has
        // elapsed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.6f;
        win.setAttributes(params);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void dismiss() {
        // The callback fires after the superclass dismissal, for the timed close and for any other
        // call to dismiss() on this dialog.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    public interface DismissCallback {
        void onDismiss();
    }
}
