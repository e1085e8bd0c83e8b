/*
 * A lazily created singleton runs every fetch on one worker thread, so parses run in the order
 * they were submitted. Each fetch opens the connection, applies headers, sends any POST body,
 * reads the body for success or error statuses and posts the outcome to the main looper. The
 * volatile callback field is the state shared between threads: a posted result is delivered only
 * while it still equals the request's own callback.
 */
package videoparser;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.Logger;

/**
 * Fetches a page body over HTTP on a worker thread and answers the request's callback on the main
 * thread. Only the callback of the latest parse (or the one set through setCallback) is answered;
 * setCallback(null) drops the answer of a fetch still in flight.
 */
public class VideoParserManager {
    public static VideoParserManager instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile VideoParseRequest.VideoParseCallback callback;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized VideoParserManager getInstance() {
        if (instance == null) {
            instance = new VideoParserManager();
        }
        return instance;
    }

    public void setCallback(VideoParseRequest.VideoParseCallback callback) {
        this.callback = callback;
    }

    public void parse(final VideoParseRequest request) {
        // Set before queueing, so a newer parse takes over at once and the answer of any earlier
        // queued fetch is then dropped.
        callback = request.callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String html = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                    // Each timeout is 15000 ms, so a stalled connect followed by a stalled read
                    // can take about 30 seconds to fail.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setInstanceFollowRedirects(true);
                    if (request.headers != null) {
                        for (Map.Entry<String, String> header : request.headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // The cookie, referer and user-agent fields are set after the header map, so
                    // they replace any entries of the same name from it.
                    if (!TextUtils.isEmpty(request.cookie)) {
                        conn.setRequestProperty("Cookie", request.cookie);
                    }
                    if (!TextUtils.isEmpty(request.referer)) {
                        conn.setRequestProperty("Referer", request.referer);
                    }
                    if (!TextUtils.isEmpty(request.userAgent)) {
                        conn.setRequestProperty("User-Agent", request.userAgent);
                    }
                    // Any non-null body, even an empty one, switches the request to POST; null
                    // keeps the default GET.
                    if (request.postData != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(request.postData.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    ok = code >= 200 && code < 300;
                    // An error status still has its body read, through the error stream; that
                    // stream may be null, and html then stays "".
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        try (InputStream body = in) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = body.read(buffer)) != -1) {
                                bytes.write(buffer, 0, n);
                            }
                            // The bytes are gathered first and decoded once as UTF-8, so a
                            // multibyte character split across two 8192-byte reads is not broken.
                            html = bytes.toString("UTF-8");
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.logException(e);
                    ok = false;
                }
                final boolean isOK = ok;
                final String result = html;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A callback cleared or replaced since the fetch started is not answered.
                        if (request.callback != null && request.callback == callback) {
                            request.callback.onResult(isOK, result);
                        }
                    }
                });
            }
        });
    }
}
