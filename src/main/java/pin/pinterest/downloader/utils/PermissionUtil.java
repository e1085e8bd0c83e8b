/*
 * Requests runtime permissions and helps the user recover when one is denied. requestPermission
 * reports right away through PermissionListener if PermissionManager says the permissions are
 * already held. Otherwise it asks and returns false, then reports later from the callback; on a
 * denial it first opens gotoSettings, a PCustomDialog whose confirm button opens the app's
 * permission settings. PERMISSION_STORAGE picks the media-read permissions above API level S_V2
 * and the external-storage pair below it. isFileUriCanRead checks whether a local file or content
 * Uri can be opened for reading.
 */
package pin.pinterest.downloader.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import permission.PermissionCallback;
import permission.PermissionManager;

import common.AppHelper;

/**
 * 权限申请工具类
 */
public class PermissionUtil {
    /**
     * 外部存储空间权限
     */
    public static final String[] PERMISSION_STORAGE = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ?
            new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}  : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 定位权限
     */
    public static final String[] PERMISSION_LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] PERMISSION_RECORD_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * All the dialog fields are set before showInContext() is called. Both buttons dismiss the
     * dialog.
     */
    public static void gotoSettings(final Activity activity) {
       PCustomDialog dialog = new PCustomDialog();
       dialog.context = activity;
       dialog.messageText = AppHelper.getString(R.string.permission_reset_alert);
       dialog.confirmListener = new PCustomDialog.ClickCallback() {
           @Override
           public void onClick(PCustomDialog dialog) {
               // 第一种方式：跳转到自己应用的权限界面
               try {
                   // Tries a settings action that takes the package name as an extra. If
                   // startActivity throws, for example because no activity handles the action, the
                   // catch opens the standard app-details page.
                   Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
                   intent.putExtra("packagename", activity.getPackageName());
                   activity.startActivity(intent);
               } catch (Exception e) {
                   // 第二种：直接跳到系统设置里的应用详情页面
                   Intent intent = new Intent();
                   intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                   // A "package:" Uri built from the package name points the app-details screen at
                   // this app.
                   intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                   activity.startActivity(intent);
               }
               dialog.dismiss();
           }
       };
       dialog.confirmText = AppHelper.getString(R.string.pin_base_settings);
       dialog.cancelListener = new PCustomDialog.ClickCallback() {
           @Override
           public void onClick(PCustomDialog dialog) {
               dialog.dismiss();
           }
       };
       dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
       dialog.showInContext();
    }

    /**
     * 检测是否有权限读取本地资源
     *
     * @param context 请求上下文
     * @param uri     本地资源
     * @return true 可读取 ，false无法读取
     */
    public static boolean isFileUriCanRead(Context context, Uri uri) {
        // A Uri whose scheme is neither file nor content, including a null scheme, skips both
        // checks and returns true.
        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            if ("file".equals(uri.getScheme())) {
                // 普通文件检查是否存在就好
                File f = new File(uri.getPath());
                // A file Uri only needs the path to exist; it is not opened.
                return f.exists();
            } else if ("content".equals(uri.getScheme())) {
                // 额外检查一下Uri权限是否有效
                pfd = resolver.openFileDescriptor(uri, "r");
            }
        } catch (FileNotFoundException | SecurityException e) {
            // A missing file or a revoked grant maps to false. Other exceptions propagate, and the
            // descriptor is still closed in finally.
            return false;
        } finally {
            // The descriptor is opened only to test access, so it is closed straight away, and a
            // failure while closing is ignored.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    /**
     * 申请权限
     */
    public static boolean requestPermission(Activity activity, String[] permissions, final PermissionListener listener) {
        // When every permission is already held, the listener is called at once and the method
        // returns true without asking.
        if (!PermissionManager.getInstance().hasPermissions(activity, permissions)) {
            PermissionManager.getInstance().requestPermissions(activity, permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (listener != null) {
                        listener.onGranted();
                    }
                }

                @Override
                public void onDenied(String permission) {
                    // Any denial shows the settings dialog before the listener is told. The name
                    // of the denied permission is not passed on.
                    gotoSettings(activity);
                    if (listener != null) {
                        listener.onDenied();
                    }
                }
            });
            // false only means the request has been made; the real outcome arrives later through
            // the callback.
            return false;
        } else {
            if (listener != null) {
                listener.onGranted();
            }
            return true;
        }
    }
}
