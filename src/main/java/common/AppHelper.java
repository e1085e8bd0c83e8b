package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.List;

import app.launch.AppLaunchTracker;

/**
 * Resources and small checks through the application context held by AppLaunchTracker.
 */
public class AppHelper {

    public static Context getContext() {
        return AppLaunchTracker.getInstance().context;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static int getColor(int resId) {
        return getContext().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getDrawable(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isListEmpty(List<?> list) {
        return isEmpty(list);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * MD5 of the bytes in hex: a cache key that changes with the content.
     */
    public static String getBytesKey(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(java.util.Arrays.hashCode(data));
        }
    }
}
