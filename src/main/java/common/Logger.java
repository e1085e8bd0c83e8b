package common;

import android.util.Log;

/**
 * Logcat logging under one tag; messages below logLevel are dropped (2 VERBOSE .. 6 ERROR).
 */
public class Logger {
    public static final String TAG = "Downloader";
    public static int logLevel = Log.DEBUG;

    public static void log(String msg) {
        print(Log.INFO, msg);
    }

    public static void logFormat(String format, Object... args) {
        print(Log.INFO, String.format(format, args));
    }

    public static void info(Object msg) {
        print(Log.INFO, msg);
    }

    public static void infoFormat(String format, Object... args) {
        print(Log.INFO, String.format(format, args));
    }

    public static void logInfo(Object msg) {
        print(Log.INFO, msg);
    }

    public static void d(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag + " " + msg);
    }

    public static void e(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void error(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void logError(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void logException(Throwable e) {
        print(Log.ERROR, e);
    }

    public static void logThrowable(Throwable e) {
        print(Log.ERROR, e);
    }

    private static void print(int priority, Object msg) {
        if (priority < logLevel) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(priority, TAG, text);
    }
}
