/*
 * Runs one slice in a loop of passes. Each pass checks the network, opens a connection, validates
 * the response, opens the output file at the slice's offset and copies the body into it. Failures
 * surface as DownloadException codes, and the catch in run maps each code to a status: waiting for
 * network, retrying after a growing delay, following a redirect, waiting for the screen, or
 * failed. Progress lives in the task's slice offset, so each new pass resumes where the last write
 * stopped.
 */
package app.download.core;

import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import com.sysazo.downloader.DownloadManager;

/**
 * Downloads one slice of a plain HTTP download into task.file, from the slice's offset on: the
 * request asks for the rest of the slice with Range (and If-Range with the etag, so a changed
 * file comes whole). Redirects are followed by hand. Status changes go to the controller as
 * message 1, progress every 1.5 seconds as message 2.
 */
public class HttpSliceThread extends DownloadWorker {
    private static final String TAG = "HttpSliceThread";

    /** Redirects followed; the download fails at 10. */
    public int redirectCount = 0;

    /** Retries in a row; the download fails after 5. */
    public int retryCount = 0;

    /**
     * Open only while a pass is writing; run's finally block closes it and sets it back to null.
     */
    public RandomAccessFile outputFile;

    /**
     * Time of the last progress message. readStream sends another only after more than 1500 ms.
     */
    public long lastProgressTime;

    public HttpSliceThread(DownloadTask task, DownloadController controller) {
        super(task, controller);
        lastProgressTime = System.currentTimeMillis();
    }

    public final HttpURLConnection createConnection() throws DownloadException {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            // A timeout on connect or read becomes a retry (code 5) in handleException.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Redirects are handled in checkResponse, so their number can be capped and task.url
            // updated for the next pass.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
            if (!TextUtils.isEmpty(task.referer)) {
                connection.setRequestProperty("Referer", task.referer);
            }
            if (!TextUtils.isEmpty(task.cookie)) {
                connection.addRequestProperty("Cookie", task.cookie);
            }
            // from is the absolute byte to resume at. Example: start 1000, length 500, offset 200
            // asks for bytes=1200-1499. An unsized slice at offset 300 asks for bytes=300-, and a
            // fresh unsized one sends no Range.
            long from = task.slice.start + task.slice.offset;
            if (task.slice.length > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-" + (task.slice.start + task.slice.length - 1));
            } else if (from > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            // If-Range is sent only when resuming. If the etag no longer matches, the server
            // answers 200 with the whole file, which checkResponse handles.
            if (task.slice.offset > 0 && !TextUtils.isEmpty(task.etag)) {
                connection.setRequestProperty("If-Range", task.etag);
            }
        } catch (Exception e) {
            handleException(e);
            return null;
        }
        return connection;
    }

    /**
     * Follows a redirect (as code 4), fails on an HTTP error (code 6), and starts the slice again
     * from its first byte when the server answers a range request with the whole file.
     */
    public final void checkResponse(HttpURLConnection connection) throws DownloadException {
        try {
            int code = connection.getResponseCode();
            if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                // Location may be relative, so it is resolved against the current URL. The result
                // stays in the task for the next pass.
                task.url = new URL(new URL(task.url), connection.getHeaderField("Location")).toString();
                redirectCount++;
                throw new DownloadException(4, "redirect count=" + redirectCount + ", max=10");
            } else if (code >= 400) {
                throw new DownloadException(6, "http data error, response code=" + code);
            }
            // A 200 where a range was needed means the body starts at byte 0. The first slice
            // (start 0) resets its offset so openOutputFile truncates. A later slice cannot use a
            // whole-file body, so it fails with code 6.
            if (code == HttpURLConnection.HTTP_OK && task.slice.start + task.slice.offset > 0) {
                if (task.slice.start > 0) {
                    throw new DownloadException(6, "server ignores ranges, slice " + task.slice.index);
                }
                Log.i(TAG, "whole file sent, download slice " + task.slice.index + " again");
                task.updateSliceOffset(0);
            }
            // The newest ETag is kept so a later resume can send it in If-Range.
            String etag = connection.getHeaderField("ETag");
            if (etag != null) {
                task.etag = etag;
            }
            // Status 192 is reported only when it changes, not on every pass.
            if (task.status != 192) {
                task.status = 192;
                sendStatus();
            }
        } catch (DownloadException e) {
            // Codes already chosen pass through; other errors are classified by handleException.
            throw e;
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void openOutputFile() throws DownloadException {
        try {
            File file = task.file;
            // createNewFile returning false for a missing file means it could not be made.
            if (!file.exists() && !file.createNewFile()) {
                throw new DownloadException(3, "cant create download file");
            }
            Log.d(TAG, "slice " + task.slice.index + " download to " + file.getPath() + " from " + task.slice.offset);
            outputFile = new RandomAccessFile(file, "rw");
            // Offset 0 means starting over, so bytes left by an earlier attempt are cut off.
            if (task.slice.offset == 0) {
                outputFile.setLength(0);
            }
            outputFile.seek(task.slice.offset);
        } catch (Exception e) {
            // Every failure here, the code 3 thrown above included, leaves as code 3.
            throw new DownloadException(3, "get download file error");
        }
    }

    /**
     * Turns an I/O failure into the DownloadException that decides what happens next, as
     * M3u8DownloadThread does.
     */
    public final void handleException(Exception e) throws DownloadException {
        // Always throws, and the order of checks picks the code. No allowed network, or
        // isOnMobileNetworkAllowed with a policy other than 1, gives 1. Timeouts, unknown hosts,
        // protocol errors and socket errors while retryCount < 5 give 5. Anything else gives 6 if
        // the screen is on or Wi-Fi is off, otherwise 8.
        if (e instanceof DownloadException) {
            throw (DownloadException) e;
        }
        try {
            // The network state is read only after this one-second pause; an interrupt just ends
            // the pause early.
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }
        Log.i(TAG, "throw Download Exception is " + e.getClass().getName()
                + ", Network is " + DownloadHelpers.isNetworkAllowed()
                + ", Screen is " + controller.isScreenOn() + ", ID=" + task.downloadId);
        if (!DownloadHelpers.isNetworkAllowed()) {
            throw new DownloadException(1, "no available network");
        } else if (DownloadHelpers.isOnMobileNetworkAllowed() && task.networkPolicy != 1) {
            throw new DownloadException(1, "no available network");
        } else if (e instanceof SocketTimeoutException || e instanceof UnknownHostException
                || e instanceof ProtocolException || (e instanceof SocketException && retryCount < 5)) {
            throw new DownloadException(5, "time out or unexpected socket error, need to start retry");
        } else if (controller.isScreenOn() || !DownloadHelpers.isWifiConnected()) {
            throw new DownloadException(6, "http data error");
        } else {
            throw new DownloadException(8, "unexpected socket exception");
        }
    }

    public final void readStream(InputStream inputStream) throws DownloadException {
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                int length = inputStream.read(buffer);
                // cancelled is checked after each read, so a cancel takes effect within one buffer
                // and the bytes just read are not written.
                if (cancelled || length < 0) {
                    break;
                }
                if (task.slice.length > 0) {
                    // A sized slice is clipped to what remains of it. Example: length 500, offset
                    // 450 and a read of 8192 writes 50 bytes, so the slice file never grows past
                    // its length.
                    length = (int) Math.min(length, task.slice.length - task.slice.offset);
                }
                try {
                    outputFile.write(buffer, 0, length);
                } catch (Exception e) {
                    // A failed write is counted as lack of space only when the chunk is larger
                    // than the free storage; otherwise it is a file error.
                    if (length > DownloadHelpers.getAvailableStorageSize()) {
                        throw new DownloadException(7, "no enough space");
                    } else {
                        throw new DownloadException(3, "write file error");
                    }
                }
                // The offset advances only after a successful write, so it counts bytes actually
                // in the file.
                task.updateSliceOffset(task.slice.offset + length);
                // Any successful write resets the budget, so the limit of 5 counts failures in a
                // row.
                retryCount = 0;
                long now = System.currentTimeMillis();
                if (now - lastProgressTime > 1500) {
                    sendProgress();
                    lastProgressTime = now;
                }
                // Stops once the slice is full instead of waiting for the server to close the
                // stream.
                if (task.slice.length > 0 && task.slice.offset >= task.slice.length) {
                    break;
                }
            }
        } catch (DownloadException e) {
            throw e;
        } catch (Exception e) {
            handleException(e);
        }
    }

    public final void sendStatus() {
        if (cancelled) return;
        // The controller is cast to DownloadThreadManager to reach its handler. The message
        // carries the task itself, with what=1 for a status change.
        Message msg = ((DownloadThreadManager) controller).workHandler.obtainMessage(1, task);
        ((DownloadThreadManager) controller).workHandler.sendMessage(msg);
    }

    public final void sendProgress() {
        if (cancelled) return;
        // what=2 marks progress; like status, it is skipped after a cancel.
        Message msg = ((DownloadThreadManager) controller).workHandler.obtainMessage(2, task);
        ((DownloadThreadManager) controller).workHandler.sendMessage(msg);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Each run of the thread starts with a fresh retry budget.
        retryCount = 0;
        while (true) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                // Checked at the start of every pass, including passes after a retry or a
                // redirect.
                if (!DownloadHelpers.isNetworkAllowed()) {
                    throw new DownloadException(1, "unavailable network, wifi only=" + DownloadManager.getInstance().config.wifiOnly);
                }
                // Rows with policy 2 wait instead of downloading when isOnMobileNetworkAllowed is
                // true.
                if (task.networkPolicy == 2 && DownloadHelpers.isOnMobileNetworkAllowed()) {
                    throw new DownloadException(1, "only data available, waiting for wifi");
                }
                // the slice is already complete
                if (task.slice.length > 0 && task.slice.offset >= task.slice.length) {
                    // A slice already filled by an earlier run finishes without any request.
                    task.status = 200;
                    sendStatus();
                    break;
                }
                connection = createConnection();
                checkResponse(connection);
                // A cancel during the response check ends the thread without reporting.
                if (cancelled) break;
                try {
                    inputStream = connection.getInputStream();
                } catch (Exception e) {
                    handleException(e);
                }
                openOutputFile();
                readStream(inputStream);
                if (cancelled) break;
                if (task.slice.length > 0 && task.slice.offset < task.slice.length) {
                    // A sized slice whose stream ended early is retried as code 5, resuming from
                    // the offset it reached.
                    throw new DownloadException(5, "stream ended at " + task.slice.offset + " of " + task.slice.length);
                }
                task.status = 200;
                Log.i(TAG, "Download Success, id=" + task.downloadId + ", slice " + task.slice.index);
                sendStatus();
                break;
            } catch (DownloadException e) {
                // A cancelled worker reports nothing, whatever the failure.
                if (cancelled) break;
                Log.e(TAG, e.getMessage());
                int code = e.code;
                task.reason = code;
                Log.i(TAG, "Download failed, errorCode=" + code);
                switch (code) {
                    // no usable network: wait for one
                    case 1:
                        // 195 means waiting for network; this thread ends here.
                        task.status = 195;
                        sendStatus();
                        return;
                    // retry up to 5 times
                    case 5:
                        // The delay grows linearly: retry 1 waits 5 s and retry 5 waits 25 s. A
                        // sixth code 5 in a row, or a task that is not retryable, ends with 400.
                        if (task.retryable && retryCount < 5) {
                            retryCount++;
                            task.status = 194;
                        } else {
                            task.status = 400;
                        }
                        Log.i(TAG, "retry count=" + retryCount);
                        sendStatus();
                        if (task.status == 400) {
                            return;
                        }
                        try {
                            Thread.sleep(retryCount * 5000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 4:
                        // Under the cap the loop starts a new pass at the redirected URL, with no
                        // delay.
                        if (redirectCount >= 10) {
                            task.status = 400;
                            sendStatus();
                            return;
                        }
                        break;
                    case 8:
                        // 196 means waiting for the screen state; this thread ends here.
                        task.status = 196;
                        sendStatus();
                        return;
                    default:
                        task.status = 400;
                        sendStatus();
                        return;
                }
            } finally {
                // Runs after every pass, including the break and return paths, so each attempt
                // releases its file, stream and connection before the next.
                if (outputFile != null) {
                    try {
                        outputFile.close();
                    } catch (IOException ignored) {
                    }
                    outputFile = null;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
