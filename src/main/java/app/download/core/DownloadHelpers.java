/*
 * Static helpers that the download code calls around a transfer: choosing a file name from the URL
 * and response headers, making that name unique in the download directory, checking free space and
 * network rules, formatting sizes and status codes, and opening a finished file. Several helpers
 * read shared state from the DownloadManager singleton (its config path, wifiOnly flag and app
 * context), so that singleton must be set up before they are called. The lazily filled mimeTypeMap
 * is the only state kept in this class. openDownloadedFile builds on createOpenFileIntent, which
 * also deletes the download record when its file is gone.
 */
package app.download.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.R;

import intents.IntentActions;
import common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Helper functions for downloads
 */
public class DownloadHelpers {
    /**
     * Matches a filename* value of the form charset'lang'name, with group 1 the charset and group
     * 2 the encoded name; attachment; filename*=UTF-8''report.pdf yields UTF-8 and report.pdf.
     */
    public static final Pattern FILENAME_STAR_PATTERN = Pattern.compile("attachment;\\s*filename\\*\\s*=\\s*\"*([^\"]*)'\\S*'([^\"]*)\"*");
    /**
     * Matches a plain filename value with optional quotes; group 1 stops at a quote or newline, so
     * attachment; filename="a.txt" gives a.txt.
     */
    public static final Pattern FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"*([^\"\\n]*)\"*");


    /**
     * avoid duplicate file name
     *
     * @param path file name inside the download directory
     * @return fixed path
     */
    public static String getUniqueFilePath(String path) {
        // A null or empty name is returned unchanged, before the download directory is touched.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // The extension starts at the last dot; with no dot the whole name is the stem and the
        // extension is empty, so the counter goes at the very end.
        int index = path.lastIndexOf(".");
        if (index < 0) {
            index = path.length();
        }

        String name = path.substring(0, index);
        String ext = path.substring(index);
        File parent = new File(DownloadManager.getInstance().config.path);
        // Returns null when the directory neither exists nor can be created.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            return null;
        }

        File temp = new File(parent, path);
        int count = 0;
        // Tries the name as given, then name(1).ext, name(2).ext and so on; with a.mp4 and
        // a(1).mp4 present, the result is the absolute path of a(2).mp4.
        while (temp.exists()) {
            count += 1;
            temp = new File(parent, name + "(" + count + ")" + ext);
        }
        return temp.getAbsolutePath();
    }

    /**
     * Free bytes on the volume holding the download directory; any failure, such as a missing
     * path, reads as 0.
     */
    public static long getAvailableStorageSize() {
        long res = 0;
        try {
            StatFs stats = new StatFs(DownloadManager.getInstance().config.path);
            // keeps 4 blocks in reserve
            res = (long) stats.getBlockSize() * (stats.getAvailableBlocks() - 4);
        } catch (Exception e) {
            return 0;
        }
        return res;
    }

    /**
     * Format a given number of bytes as a memory size
     */
    public static String formatFileSize(long bytes) {
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B",};
        long[] thresholds = new long[]{1L << 40, 1L << 30, 1L << 20, 1L << 10, 1}; //尺寸阈值
        // Starts at B, so a value below 1 (zero or negative) matches no threshold and prints in
        // bytes; 0 gives 0.0B.
        int unitIndex = units.length - 1;
        double fileSize = bytes;
        // Picks the largest unit whose threshold the value reaches.
        for (int i = 0; i < thresholds.length; i += 1) {
            if (bytes >= thresholds[i]) {
                fileSize = bytes / (double) thresholds[i];
                unitIndex = i;
                break;
            }
        }

        //适当的减小单位
        while (unitIndex > 0 && fileSize >= 1000) {
            // A value of 1000 or more is shown in the next larger unit unless it is already in TB:
            // 1,048,000 bytes is 1023.4 KB, then 0.999 MB, printed as 1.0MB.
            unitIndex -= 1;
            fileSize = fileSize / 1024;
        }
        // The decimal separator follows the default locale, so some locales print 1,0MB.
        return String.format(Locale.getDefault(), "%.1f", fileSize) + units[unitIndex];
    }

    /**
     * Builds a mobile browser style User-Agent whose Android section holds the OS release (or 1.0
     * if blank), the device model on release builds, and the build ID.
     */
    public static String getUserAgent() {
        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }

        // The model is added only when the codename is REL, that is on a release build.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        return String.format("Mozilla/5.0 (Linux; Android %s;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/70.0.3538.77 Mobile Safari/537.36", buffer.toString());
    }

    /**
     * Returns a view intent for the finished file, or null when the file exists but can't be read,
     * or when it is missing, in which case the download record is also deleted. localUri must be a
     * file URI string; a parse error reaches the caller.
     */
    public static Intent createOpenFileIntent(Context context, DownloadBean info) throws URISyntaxException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(new URI(info.localUri));
        String mime = info.mimeType;
        // Maps the stored short type to the full APK MIME type so a package installer can handle
        // it.
        if ("application/vnd.android".equals(mime)) {
            mime = "application/vnd.android.package-archive";
        }
        Uri uri;
        // From Android N a content URI from the FileProvider registered under the package name is
        // used in place of a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        ContentResolver resolver = context.getContentResolver();
        boolean canRead = false;
        try {
            // A file URI is readable if its path exists; a content URI is probed by opening and
            // closing a read descriptor, and an IOException leaves canRead false.
            if ("file".equals(uri.getScheme())) {
                canRead = new File(uri.getPath()).exists();
            } else if ("content".equals(uri.getScheme())) {
                resolver.openFileDescriptor(uri, "r").close();
                canRead = true;
            }
        } catch (IOException e) {
            // not readable
        }

        // A missing file goes on to the check below, which removes its download.
        if (!canRead && file.exists()) {
            Log.e("DownloadHelpers", "file cannot be readed");
            return null;
        }

        intent.setDataAndType(uri, mime);
        // The record is removed only here, when the file no longer exists.
        if (TextUtils.isEmpty(info.localUri) || !file.exists()) {
            DownloadManager.getInstance().deleteDownload(info.id);
            Log.e("DownloadHelpers", "file not found");
            return null;
        }
        // These flags let the receiving app read and write the content URI and allow the start
        // from a non-Activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Suffix-to-MIME table loaded on first use from the tab-separated asset named type; it stays
     * null after a failed load, so the next call retries.
     */
    public static Map<String, String> mimeTypeMap = null;

    /**
     * Returns the MIME type whose key ends the lowercased URL path, or application/unknown when
     * the table can't be loaded, the URL is malformed or no key matches.
     */
    public static String getMimeType(String url) {
        if (mimeTypeMap == null) {
            try {
                InputStream input = DownloadManager.getInstance().appContext.getAssets().open("type");
                InputStreamReader reader = new InputStreamReader(input);
                BufferedReader bufReader = new BufferedReader(reader);
                String line;
                mimeTypeMap = new HashMap<>();
                while ((line = bufReader.readLine()) != null) {
                    // Lines with fewer than two tab-separated fields are skipped; for a repeated
                    // key the last line wins.
                    String[] parts = line.split("\t");
                    if (parts != null && parts.length >= 2) {
                        mimeTypeMap.put(parts[0], parts[1]);
                    }
                }
                bufReader.close();
            } catch (Exception e1) {
                Log.e("DownloadHelpers", "get mime type from url error", e1);
                mimeTypeMap = null;
                return "application/unknown";
            }

        }
        try {
            String path;
            // Only full URLs are parsed, which drops the query and fragment; other strings are
            // matched as they stand.
            if (url.contains("://")) {
                path = new URL(url).getPath().toLowerCase();
            } else {
                path = url.toLowerCase();
            }
            // When several keys are suffixes of the path, HashMap iteration order decides which
            // one is returned.
            for (String key : mimeTypeMap.keySet()) {
                if (path.endsWith(key)) {
                    return mimeTypeMap.get(key);
                }
            }
        } catch (Exception e) {
        }
        return "application/unknown";
    }

    /**
     * Chooses a file name from the Content-Disposition header first, then from the URL through
     * URLUtil; image extension repair and character filtering apply only on that fallback path.
     */
    public static String resolveFileName(String url, String contentDisposition, String mimeType) {
        String guessFileName = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                // The whole header is URL-decoded with the platform default charset before
                // matching.
                contentDisposition = URLDecoder.decode(contentDisposition);
            } catch (IllegalArgumentException ex) {
                // a '%' that starts no escape: the header is read as sent
            }
            guessFileName = null;
            if (contentDisposition != null) {
                try {
                    // filename* is tried before filename; an unsupported charset or bad escape
                    // sends control to the URLUtil fallback.
                    Matcher match = FILENAME_STAR_PATTERN.matcher(contentDisposition);
                    if (match.find()) {
                        String charset = match.group(1);
                        guessFileName = URLDecoder.decode(match.group(2), charset);
                    } else {
                        match = FILENAME_PATTERN.matcher(contentDisposition);
                        if (match.find()) {
                            guessFileName = match.group(1);
                        }
                    }
                } catch (IllegalStateException | IllegalArgumentException | UnsupportedEncodingException ex) {
                    guessFileName = null;
                }
            }

            // A name found in the header is returned as it is, skipping the character filter and
            // m3u8 rename below.
            if (!TextUtils.isEmpty(guessFileName)) {
                Logger.infoFormat("download url=%s,guessFileName=%s", url, guessFileName);
                return guessFileName;
            }
        }

        guessFileName = URLUtil.guessFileName(url, contentDisposition, null);
        // URLUtil ends the name in .bin when it can't tell the type, so it is asked again with the
        // MIME type.
        if (guessFileName != null && guessFileName.endsWith(".bin")) {
            guessFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            try {
                // MIME encoded-word: =?UTF-8?B?<base64>?=
                if (guessFileName.startsWith("=?UTF-8?B?")) {
                    // For =?UTF-8?B?<b64>?=.ext the 10-character prefix is skipped and end drops
                    // the ?= before the last dot, leaving only the Base64 text to decode.
                    int end = guessFileName.lastIndexOf('.') - 2;
                    if (end > 10) {
                        String tempName = guessFileName.substring(10, end);
                        return new String(Base64.decode(tempName, Base64.DEFAULT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                URL uri = new URL(url);
                String host = uri.getHost();
                // Names for this mail host are returned without the image and character fixes
                // below.
                if ("mail.google.com".equals(host)) {
                    return guessFileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If an image name has JPEG, PNG or JPG inside but not at its end, it becomes the part
        // before the first dot plus that extension: photo.png.tmp becomes photo.png.
        if (mimeType != null && mimeType.contains("image/")) {
            String[] temp = guessFileName.split("[.]");
            String upperName = guessFileName.toUpperCase();
            if (upperName.contains("JPEG") && !upperName.endsWith("JPEG")) {
                if (temp.length > 0) {
                    guessFileName = temp[0] + ".jpeg";
                }
            } else if (upperName.contains("PNG") && !upperName.endsWith("PNG")) {
                if (temp.length > 0) {
                    guessFileName = temp[0] + ".png";
                }
            } else if (upperName.contains("JPG") && !upperName.endsWith("JPG")) {
                if (temp.length > 0) {
                    guessFileName = temp[0] + ".jpg";
                }
            }
        }

        // Keeps only ASCII letters, digits and dots: my file(1).pdf becomes myfile1.pdf.
        String result = guessFileName.replaceAll("([^a-zA-Z0-9.]+)", "");
        // A name reduced to just an extension, such as .pdf, becomes downloadfile.pdf.
        if (result.startsWith(".")) {
            result = "downloadfile" + result;
        }

        // Playlist names get an mp4 extension: index.m3u8 becomes index.mp4.
        if (result.endsWith("m3u8")) {
            result = result.substring(0, result.lastIndexOf('.')) + ".mp4";
        }
        return result;
    }

    public static boolean isM3u8Url(String url) {
        try {
            // Only the URL path is checked, so a query string doesn't hide the suffix; a malformed
            // URL gives false.
            String path = new URL(url).getPath();
            boolean isSuffix = path.endsWith("m3u8");
            Logger.info("url is m3u8");
            return isSuffix;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public static boolean isOnMobileNetworkAllowed() {
        // True when downloading is allowed and the active network is not Wi-Fi.
        return isNetworkAllowed() && !isWifiConnected();
    }

    public static boolean isNetworkAllowed() {
        ConnectivityManager manager = (ConnectivityManager) DownloadManager.getInstance().appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            // With wifiOnly set, any active network other than Wi-Fi counts as not allowed;
            // without it any available network does.
            if (DownloadManager.getInstance().config.wifiOnly && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) DownloadManager.getInstance().appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Opens a finished download by MIME type: audio, video and images go to in-app actions, plain
     * text to the in-app browser activity, and anything else to whatever app handles the view
     * intent. Returns false for image and text hand-offs and when video probing can't start, true
     * otherwise; on any error a toast is shown and true is returned.
     */
    public static boolean openDownloadedFile(final Context context, final DownloadBean bean) {
        try {
            File file = new File(new URI(bean.localUri));
            // Built first so a missing or unreadable file is caught, and its record removed,
            // before any branch runs; the null case becomes an exception to reach the toast below.
            final Intent intent = createOpenFileIntent(context, bean);
            if (intent == null) {
                throw new IllegalArgumentException("load download file error");
            }
            String mime = bean.mimeType;
            if ("application/vnd.android".equals(mime)) {
                mime = "application/vnd.android.package-archive";
            }
            if (mime != null && mime.contains("audio/")) {
                ArrayList<String> fileList = new ArrayList<>();
                // The audio action receives a one-item list holding the file URI and a start index
                // of 0.
                fileList.add(bean.localUri);
                Intent audioIntent = new Intent(IntentActions.ACTION_AUDIO);
                audioIntent.putExtra("index", 0);
                audioIntent.putExtra("array", fileList);
                audioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(audioIntent);

            } else if (mime != null && mime.contains("video/")) {
                try {
                    final Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // The file is prepared asynchronously as a probe: if it prepares, the in-app
                    // video player starts with the title from the bean's JSON extra; if it fails,
                    // the generic view intent is used instead.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(context, uri);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            try {
                                String title = JSON.parseObject(bean.extra).getString("title");
                                Intent videoIntent = new Intent(IntentActions.ACTION_VIDEO);
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                videoIntent.putExtra("videoTitle", title);
                                videoIntent.putExtra("videoUrl", uri.toString());
                                videoIntent.putExtra("fromOrientation", context.getResources().getConfiguration().orientation);
                                context.startActivity(videoIntent);
                                mediaPlayer.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaPlayer.release();
                            }

                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            try {
                                context.startActivity(intent);
                                mediaPlayer.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning false from onError lets MediaPlayer go on to call its
                            // completion listener.
                            return false;
                        }
                    });
                    player.prepareAsync();

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (mime != null && mime.contains("image")) {
                ArrayList<DownloadBean> fileList = new ArrayList<>();
                fileList.add(bean);
                Intent imageIntent = new Intent(IntentActions.ACTION_IMAGE);
                imageIntent.putParcelableArrayListExtra("info", fileList);
                // NEW_TASK is needed only when starting from a non-Activity context.
                if (!(context instanceof Activity)) {
                    imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(imageIntent);
                return false;
            } else if (mime != null && mime.contains("text/plain")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Points the view intent at the app's own browser activity, not at an outside app.
                intent.setClassName(context.getPackageName(), "com.sysazo.browser.activity.BrowserActivity");
                context.startActivity(intent);
                return false;
            } else {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.download_no_application_title), Toast.LENGTH_SHORT).show();
            return true;
        }
        return true;
    }

    /**
     * Sets the platform default hostname verifier and a fresh TLS context built with the default
     * key and trust managers; if the context can't be created, the error is printed and the
     * connection keeps its current socket factory.
     */
    public static void useDefaultTls(HttpsURLConnection conn) {
        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        try {
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                conn.setSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a download status code to a readable label; any other code gives an empty string.
     */
    public static String getStatusText(int status) {
        switch (status) {
            case 190:
                return "Status Pending";
            case 192:
                return "Status Running";
            case 193:
                return "Status Paused";
            case 200:
                return "Status Success";
            case 400:
                return "Status Failed";
            case 191:
                return "Status waiting for queue";
            case 194:
                return "Status waiting for retry";
            default:
                return "";
        }
    }

}
