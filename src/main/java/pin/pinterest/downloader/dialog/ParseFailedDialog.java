/*
 * Shows a centered, full-width dialog with close, retry and send buttons that neither back presses
 * nor outside taps can dismiss. The retry and send buttons reach the download screen through the
 * listener, which onClick casts to ParseFailedHandler to read its URL field. Retry logs an event
 * and requests that URL again. Send logs the URL as an error event. Every button dismisses the
 * dialog whether or not a listener is set.
 */
package pin.pinterest.downloader.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import handlers.ParseFailedHandler;

import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class ParseFailedDialog extends PBaseDialog {
    public ParseFailedListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_parse_failed;
    }

    @Override
    public void initView(View view) {
        // getDialog() returns null when the fragment is not shown as a dialog. Otherwise the only
        // way to close it is one of its own buttons.
        if (getDialog() != null) {
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its settings are applied here. The transparent
        // background means only the layout's own drawing shows, and the dim darkens the screen
        // behind the dialog to about 40%.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0.39999998f;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick({R.id.iv_close, R.id.tv_retry, R.id.tv_send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_retry:
                if (listener != null) {
                    AnalyticsUtil.logEvent("retry");
                    // The cast requires the listener to be a ParseFailedHandler. Any other
                    // implementation throws ClassCastException on retry or send.
                    DownloadFragment fragment = ((ParseFailedHandler) listener).fragment;
                    String url = fragment.et_url.getText().toString();
                    fragment.requestDownload(url);
                }
                dismiss();
                break;
            case R.id.tv_send:
                if (listener != null) {
                    AnalyticsUtil.logEvent("error_url", "error_url",
                            ((ParseFailedHandler) listener).fragment.et_url.getText().toString());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ParseFailedListener {

    }
}
