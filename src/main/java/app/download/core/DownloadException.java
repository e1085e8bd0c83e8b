package app.download.core;

/**
 * A worker's failure. Codes: 1 no usable network, 3 file error, 4 redirect, 5 retryable network
 * error, 6 HTTP or data error, 7 no space left, 8 waiting for the screen.
 */
public class DownloadException extends Exception {
    public final int code;

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
