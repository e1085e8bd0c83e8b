/*
 * Builds and enqueues downloads with the download manager, and answers that manager's confirmation
 * requests with dialogs. A request gets a file name, a unique path and a mime type before it is
 * enqueued with a listener from getGlobalDownloadListener, tagged with the caller's context hash.
 * The listener either resends the add with overwrite on a negative confirm result or passes
 * network prompts to confirmNetwork. The static customDialog and isConfirmDialogShow are shared
 * across calls. Each addRequest writes the flag, and every dialog's dismiss handler resets it to
 * true.
 */
package pin.pinterest.downloader.utils;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadConfig;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadRequest;

import app.download.core.AddConfirmCallbackStub;
import app.download.core.DownloadHelpers;
import app.download.core.DownloadListenerStub;
import app.download.core.DownloadConfirmResultStub;

import app.config.DownloadSettings;

import app.launch.AppLaunchTracker;

import naming.FileNameUtil;

import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import w4.ScreenHelper;

public class DownloadUtil {
    /**
     * Holds the file-exists dialog while it is showing. Its dismiss handler reads this to hide the
     * keyboard, and it is set back to null on dismiss, cancel and confirm.
     */
    public static PCustomDialog customDialog;
    /**
     * Written by every addRequest, from the caller's argument or forced to true, and reset to true
     * whenever either confirmation dialog is dismissed.
     */
    public static boolean isConfirmDialogShow = true;

    public static DownloadListenerStub getGlobalDownloadListener(final Context context) {
        return new DownloadListenerStub() {
            @Override
            public void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallbackStub confirm) {
                // Both arguments are needed by the steps below, so a missing one ends the call
                // without adding anything.
                if (request == null || confirm == null) return;
                request.mimeType = DownloadHelpers.getMimeType(request.filePath);
                // A negative result resends the same request once, with overwrite set and the mime
                // type recomputed from the path. A positive result only leads to showToast, and
                // only when downloading on a mobile network is not allowed. Zero does nothing
                // more.
                int code = confirm.confirmAdd(request);
                if (code < 0) {
                    request.overwrite = true;
                    request.mimeType = DownloadHelpers.getMimeType(request.filePath);
                    confirm.confirmAdd(request);
                } else if (code > 0 && !DownloadHelpers.isOnMobileNetworkAllowed()) {
                    showToast(context);
                }
            }

            @Override
            public void onDownloadNetworkConfirm(DownloadBean downloadBean, DownloadConfirmResultStub confirmState) {
                if (downloadBean == null || confirmState == null) return;
                DownloadUtil.confirmNetwork(context, downloadBean, confirmState);
            }

            @Override
            public void onDownloadStatusChanged(DownloadBean downloadBean) {
                // Acts only on status 200 for downloads not flagged silent, and skips mime types
                // containing "application/vnd.android".
                if (downloadBean.status == 200 && !downloadBean.silent) {
                    if (downloadBean.mimeType == null || !downloadBean.mimeType.contains("application/vnd.android")) {
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                File file = new File(new URI(downloadBean.localUri));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.setTag(String.valueOf(context.hashCode()));
    }

    public static void confirmNetwork(final Context context, final DownloadBean downloadBean, final DownloadConfirmResultStub confirmState) {
        PCustomDialog dialog = new PCustomDialog();
        dialog.context = context;
        dialog.dismissListener = new PCustomDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing without pressing continue cancels the pending network decision. The
                // confirm handler sets confirmed before calling dismiss, so a chosen download is
                // not cancelled here.
                if (!confirmState.confirmed && confirmState.result != null) {
                    try {
                        confirmState.result.cancel();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                isConfirmDialogShow = true;
            }
        };
        dialog.messageText = AppHelper.getString(R.string.download_network_confirm);
        dialog.cancelListener = new PCustomDialog.ClickCallback() {
            @Override
            public void onClick(PCustomDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
        dialog.confirmListener = new PCustomDialog.ClickCallback() {
            @Override
            public void onClick(PCustomDialog dialog) {
                // With no result object there is nothing to proceed. The dialog still closes, and
                // confirmed stays false, which the dismiss handler ignores because it also checks
                // for a null result.
                if (confirmState.result != null) {
                    try {
                        confirmState.confirmed = true;
                        confirmState.result.proceed();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                // A download that has not received any bytes yet also gets showToast after
                // continuing.
                if (downloadBean.currentBytes == 0) {
                    showToast(context);
                }
            }
        };
        dialog.confirmText = AppHelper.getString(R.string.pin_base_continue);
        dialog.showInContext();
    }

    public static void showToast(Context context) {
    }

    /**
     * Points the manager's config at the saved download folder (created if missing), so names
     * resolved from now on land there.
     */
    public static void updateDownloadPath() {
        String path = DownloadSettings.resolveDownloadPath();
        DownloadConfig config = DownloadManager.getInstance().config;
        // A null config or an empty resolved path leaves the current config path unchanged.
        if (config != null && !TextUtils.isEmpty(path)) {
            config.path = path;
        }
    }

    /**
     * Asks whether to download again when the manager reports an existing file. Confirming resends
     * the request with overwrite set. Any other dismissal cancels the pending add unless
     * addConfirm.confirmed is already true.
     */
    public static void downloadExistDialog(Context context, final DownloadRequest request, final AddConfirmCallbackStub addConfirm) {
        PCustomDialog dialog = new PCustomDialog();
        dialog.context = context;
        dialog.margin = ScreenHelper.dpToPx(25.0F);
        dialog.dismissListener = new PCustomDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (!addConfirm.confirmed && addConfirm.callback != null) {
                    try {
                        addConfirm.callback.cancel();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The keyboard is hidden only while customDialog still refers to a dialog with a
                // root view, because its window token is taken from that view.
                if (customDialog != null && customDialog.rootView != null) {
                    InputMethodManager imm = (InputMethodManager) AppLaunchTracker.getInstance().context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(customDialog.rootView.getWindowToken(), 0);
                    }
                }

                customDialog = null;
                isConfirmDialogShow = true;
            }
        };
        dialog.titleText = request.title;
        dialog.messageText = AppHelper.getString(R.string.download_exist_alert);
        dialog.cancelListener = new PCustomDialog.ClickCallback() {
            @Override
            public void onClick(PCustomDialog dialog) {
                dialog.dismiss();
                customDialog = null;
            }
        };
        dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
        dialog.confirmListener = new PCustomDialog.ClickCallback() {
            @Override
            public void onClick(PCustomDialog dialog) {
                request.overwrite = true;
                request.mimeType = DownloadHelpers.getMimeType(request.filePath);
                addConfirm.confirmAdd(request);
                dialog.dismiss();
                if (!DownloadHelpers.isOnMobileNetworkAllowed()) {
                    showToast(context);
                }
                customDialog = null;
            }
        };
        dialog.confirmText = AppHelper.getString(R.string.pin_base_download);
        // Stored before showing so the dismiss handler can reach the dialog's root view.
        customDialog = dialog;
        dialog.showInContext();
    }

    /**
     * A null url is ignored, and the confirm flag defaults to true.
     */
    public static void startSimpleRequest(Context context, String url, String userAgent) {
        if (url == null) return;
        addRequest(context, url, null, null, userAgent, true);
    }

    public static void startSimpleRequest(Context context, String url, String userAgent, boolean isConfirmDialogShow) {
        if (url == null) return;
        addRequest(context, url, null, null, userAgent, isConfirmDialogShow);
    }

    /**
     * Names the file from the URL's MD5 hash plus an extension and does not use the guessed name
     * itself. For example, a guessed "clip.mp4" becomes appendName(hash, ".mp4"). A guess with no
     * dot, or one ending in a dot, gets ".bin".
     */
    public static void addRequest(Context context, String url, String contentDisposition, String mimeType, String ua, boolean isConfirmDialogShow) {
        DownloadUtil.isConfirmDialogShow = isConfirmDialogShow;
        if (!DownloadSettings.hasDownloadPath()) {
            DownloadSettings.applyDownloadPath();
        }

        DownloadRequest downloadRequest = new DownloadRequest(url);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String urlMd5 = "";
        try {
            // Each of the 16 digest bytes becomes two hex digits, padding single digits with a
            // leading zero, so the hash string is 32 characters.
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] bytes = md.digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            //对生成的16字节数组进行补零操作
            for (byte b : bytes) {
                //与运算
                int number = b & 0xff;
                //十六进制
                String hex = Integer.toHexString(number);
                if (hex.length() == 1) {
                    sb.append("0" + hex);
                } else {
                    sb.append(hex);
                }
            }
            urlMd5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Guessed names already ending in ".bin" keep that extension. Otherwise the extension runs
        // from the last dot to the end.
        if (fileName != null && fileName.endsWith(".bin")) {
            fileName = FileNameUtil.appendName(urlMd5, ".bin");
        } else {
            int extIndex = fileName.lastIndexOf('.');
            String ext = extIndex > -1 && extIndex < fileName.length() - 1
                    ? fileName.substring(extIndex)
                    : ".bin";
            fileName = FileNameUtil.appendName(urlMd5, ext);
        }
        downloadRequest.filePath = DownloadHelpers.getUniqueFilePath(fileName);
        downloadRequest.userAgentHeader = ua;
        // The mime type is derived from the file path when a content disposition was given or no
        // mime type was passed. For example, with a disposition and "video/mp4", the path's type
        // is used first.
        if (!TextUtils.isEmpty(contentDisposition) || TextUtils.isEmpty(mimeType)) {
            downloadRequest.mimeType = DownloadHelpers.getMimeType(downloadRequest.filePath);
        }
        // An empty or "application/unknown" type falls back to the caller's mimeType. This covers
        // the case where the step above did not run.
        if (TextUtils.isEmpty(downloadRequest.mimeType) || "application/unknown".equals(downloadRequest.mimeType)) {
            downloadRequest.mimeType = mimeType;
        }
        downloadRequest.listener = getGlobalDownloadListener(context);
        DownloadManager.getInstance().enqueue(downloadRequest);
    }

    /**
     * Unlike the six-argument form, this resolves the name through DownloadHelpers.resolveFileName
     * without hashing, and always resets isConfirmDialogShow to true.
     */
    public static void addRequest(Context context, String url, String contentDisposition, String mimeType, String ua) {
        if (!DownloadSettings.hasDownloadPath()) {
            DownloadSettings.applyDownloadPath();
        }
        DownloadUtil.isConfirmDialogShow = true;
        DownloadRequest downloadRequest = new DownloadRequest(url);
        String fileName = DownloadHelpers.resolveFileName(url, contentDisposition, mimeType);
        downloadRequest.filePath = DownloadHelpers.getUniqueFilePath(fileName);
        if (!TextUtils.isEmpty(contentDisposition) || TextUtils.isEmpty(mimeType)) {
            downloadRequest.mimeType = DownloadHelpers.getMimeType(downloadRequest.filePath);
        }
        if (TextUtils.isEmpty(downloadRequest.mimeType) || "application/unknown".equals(downloadRequest.mimeType)) {
            downloadRequest.mimeType = mimeType;
        }
        downloadRequest.userAgentHeader = ua;
        downloadRequest.listener = getGlobalDownloadListener(context);
        DownloadManager.getInstance().enqueue(downloadRequest);
    }

    /**
     * Uses the caller's fileName when it is non-empty and resolves one from the URL only
     * otherwise. The mime type is then chosen the same way as in the other forms.
     */
    public static void addRequest(Context context, String url, String contentDisposition, String mimeType, String ua, String fileName) {
        if (!DownloadSettings.hasDownloadPath()) {
            DownloadSettings.applyDownloadPath();
        }
        DownloadUtil.isConfirmDialogShow = true;
        DownloadRequest downloadRequest = new DownloadRequest(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = DownloadHelpers.resolveFileName(url, contentDisposition, mimeType);
        }
        downloadRequest.filePath = DownloadHelpers.getUniqueFilePath(fileName);
        if (!TextUtils.isEmpty(contentDisposition) || TextUtils.isEmpty(mimeType)) {
            downloadRequest.mimeType = DownloadHelpers.getMimeType(downloadRequest.filePath);
        }
        if (TextUtils.isEmpty(downloadRequest.mimeType) || "application/unknown".equals(downloadRequest.mimeType)) {
            downloadRequest.mimeType = mimeType;
        }
        downloadRequest.userAgentHeader = ua;
        downloadRequest.listener = getGlobalDownloadListener(context);
        DownloadManager.getInstance().enqueue(downloadRequest);
    }
}
