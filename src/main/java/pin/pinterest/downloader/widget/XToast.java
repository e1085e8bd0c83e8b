/*
 * Shows a custom Toast built from its own layout, holding a message and an optional button. It
 * uses the application context held by AppLaunchTracker. A newer call cancels the previous toast
 * through the shared static field. Reflection rewrites the toast's internal window parameters so
 * that the window can take touches. If those internals cannot be reached, the toast still shows,
 * just without that change.
 */
package pin.pinterest.downloader.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import app.launch.AppLaunchTracker;

import common.AppHelper;
import w4.ScreenHelper;

public class XToast {
    public static Toast toast;

    /**
     * Only fields declared on the object's runtime class are found. An inherited or missing field
     * throws NoSuchFieldException.
     */
    public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field tnField = object.getClass().getDeclaredField(fieldName);
        if (tnField != null) {
            tnField.setAccessible(true);
            return tnField.get(object);
        }
        return null;
    }

    public static void showToast(int i) {
        showToast(AppHelper.getString(i));
    }

    public static void showToast(int i, final View.OnClickListener onClickListener) {
        showToast(AppHelper.getString(i), null, onClickListener);
    }

    /**
     * 支持短时间的本地Toast的显示  暂时支持显示一条
     */
    @Deprecated
    public static void showToast(int msg, int btn, final View.OnClickListener onClickListener) {
        showToast(AppHelper.getString(msg), AppHelper.getString(btn), onClickListener);
    }

    public static void showToast(String str) {
        showToast(str, null, null);
    }

    public static void showToast(String str, String btnTxt, final View.OnClickListener onClickListener) {
        final Context context = AppLaunchTracker.getInstance().context;
        // No context or an empty message means nothing is shown and the previous toast is left
        // alone.
        if (context != null && !TextUtils.isEmpty(str)) {
            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(context);
            // The toast sits centred, 84 dp above the bottom.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenHelper.dpToPx(84.0f));
            try {
                // mTN and mParams are private Toast internals. Any exception from reaching them is
                // caught and printed, and the toast is shown with its window flags unchanged.
                Object tn = getFieldValue(toast, "mTN");
                if (tn != null) {
                    Object params = getFieldValue(tn, "mParams");
                    if ((params != null) && (params instanceof WindowManager.LayoutParams)) {
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
                        // drop FLAG_NOT_TOUCHABLE so the toast button can be clicked
                        int flag = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // Assigning the flags replaces every earlier flag, leaving only
                        // keep-screen-on and not-focusable; the window also wraps its content in
                        // both directions.
                        lp.flags = flag;
                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            View toastView = AppHelper.inflate(R.layout.layout_custom_toast);
            TextView messageView = toastView.findViewById(R.id.tv_custom_toast);
            messageView.setText(str);
            TextView btn = toastView.findViewById(R.id.btn_custom_toast);
            btn.setText(btnTxt);
            btn.setOnClickListener(onClickListener);

            // With no button text the button is hidden, so showToast(String) gives a message-only
            // toast.
            if (TextUtils.isEmpty(btnTxt))
                btn.setVisibility(View.GONE);
            else {
                messageView.setText(str);
                btn.setVisibility(View.VISIBLE);
            }
            toast.setView(toastView);
            toast.show();
        }
    }
}
