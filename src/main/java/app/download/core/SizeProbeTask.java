/*
 * Probes a new download's size with one ranged GET whose body is never read, then saves what it
 * learned through the service's database helper. probe resets the size to unknown and fills it
 * from Content-Range on 206 or Content-Length on 200. It also takes the ETag and perhaps the MIME
 * type, then turns any non-positive size into -1 before setting unknownSize. The context must be
 * the DownloadService itself, because it is cast to reach dbHelper.
 */
package app.download.core;

import android.text.TextUtils;
import android.util.Log;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadService;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a new download's size before its slices are laid out: a GET of "bytes=0-"
 * whose body is not read. Sets totalBytes (-1 when the server does not tell), the etag and, when
 * the row has none, the MIME type, and stores them.
 */
public class SizeProbeTask {
    public final DownloadBean bean;
    public final DownloadContext context;

    public SizeProbeTask(DownloadBean bean, DownloadContext context) {
        this.bean = bean;
        this.context = context;
    }

    public void probe() {
        // Starting from -1 means every early exit leaves the size unknown: the network is not
        // allowed, an exception is thrown, or the status is neither 200 nor 206.
        bean.totalBytes = -1;
        HttpURLConnection connection = null;
        try {
            if (DownloadHelpers.isNetworkAllowed()) {
                connection = (HttpURLConnection) new URL(bean.url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
                // A server that honours ranges answers 206 with the full length after the slash;
                // one that ignores the range answers 200 with Content-Length.
                connection.setRequestProperty("Range", "bytes=0-");
                if (!TextUtils.isEmpty(bean.referer)) {
                    connection.setRequestProperty("Referer", bean.referer);
                }
                if (!TextUtils.isEmpty(bean.cookie)) {
                    connection.addRequestProperty("Cookie", bean.cookie);
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    // "bytes 0-99/100": the total follows the slash
                    String range = connection.getHeaderField("Content-Range");
                    // For "bytes 0-99/100" the last slash is at index 11, so the substring is
                    // "100". A "*" total means the length is unknown and is skipped. A non-numeric
                    // total throws and lands in the catch, leaving -1.
                    int slash = range == null ? -1 : range.lastIndexOf('/');
                    if (slash >= 0 && !range.endsWith("*")) {
                        bean.totalBytes = Long.parseLong(range.substring(slash + 1).trim());
                    }
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // This is -1 when the header is missing; the check below keeps it unknown.
                    bean.totalBytes = connection.getContentLengthLong();
                }
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                    bean.etag = connection.getHeaderField("ETag");
                    String type = connection.getContentType();
                    // Only a missing or "application/unknown" type is replaced. Parameters are cut
                    // off, so "video/mp4; charset=x" becomes "video/mp4".
                    if (type != null && (TextUtils.isEmpty(bean.mimeType) || "application/unknown".equals(bean.mimeType))) {
                        int semicolon = type.indexOf(';');
                        bean.mimeType = semicolon >= 0 ? type.substring(0, semicolon).trim() : type;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SizeProbeTask", "probe size error, id=" + bean.id, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A 200 with Content-Length 0 also counts as unknown size.
        if (bean.totalBytes <= 0) {
            bean.totalBytes = -1;
        }
        bean.unknownSize = bean.totalBytes < 0;
        Log.i("SizeProbeTask", "id=" + bean.id + ", total=" + bean.totalBytes);
        ((DownloadService) context).dbHelper.updateSize(bean);
    }
}
