/*
 * Shows a short bottom bar with a message and an action button, built on UndoBar. A static field
 * holds the bar currently shown, so only one exists at a time. The bar lasts 2000 ms and clears
 * the field itself when it hides.
 */
package pin.pinterest.downloader.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import pin.pinterest.downloader.widget.undobar.UndoBar;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class XCToast {
    public static UndoBar undoBar;

    public interface OnToastClickListener {
        void onToastClick();
    }

    public static void showToast(final Context context, int i, int i2, final OnToastClickListener onToastClickListener) {
        showToast(context, AppHelper.getString(i), AppHelper.getString(i2), onToastClickListener);
    }

    public static void showToast(final Context context, String str, String str2, final OnToastClickListener onToastClickListener) {
        // The bar needs an Activity to attach to, so any other Context shows nothing.
        if (context instanceof Activity) {
            // Hiding the previous bar first means a new call replaces it instead of stacking.
            if (undoBar != null) {
                undoBar.onHide();
                undoBar = null;
            }
            if (undoBar == null) {
                undoBar = new UndoBar.Builder((Activity) context).setMessage(str).setStyle(UndoBar.Style.HOLO).setUndoColor(context.getResources().getColor(R.color.base_toast_click_text)).setButton(str2).setAlignParentBottom(true).setDuration(2000).setListener(new UndoBar.Listener() {
                    @Override
                    public void onHide() {
                        // Clears the shared reference once the bar goes away, so the next call
                        // starts fresh.
                        XCToast.undoBar = null;
                    }

                    @Override
                    public void onUndo(Parcelable bundle) {
                        // The bar's button press is reported as a toast click; with no listener,
                        // pressing it does nothing extra.
                        if (onToastClickListener != null) {
                            onToastClickListener.onToastClick();
                        }
                    }
                }).create();
                undoBar.show();
            }
        }
    }
}
