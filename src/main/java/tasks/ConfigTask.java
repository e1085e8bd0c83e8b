package tasks;

import android.util.Log;

import app.config.RemoteConfigManager;
import common.Logger;

/**
 * Start-up configuration: logging on or off and, when asked, the remote config fetch. The
 * callback, if any, runs when the task is done.
 */
public class ConfigTask implements Runnable {
    public final Builder builder;
    public final Runnable callback;

    public ConfigTask(Builder builder, Runnable callback) {
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!builder.logEnable) {
            Logger.logLevel = Log.ASSERT;
        }
        if (builder.remoteConfig) {
            RemoteConfigManager.getInstance();
        }
        if (callback != null) {
            callback.run();
        }
    }

    public static class Builder {
        public boolean remoteConfig = true;
        /**
         * Set by the application (null: the device language); nothing in this build reads it.
         */
        public String langInHead;
        public boolean logEnable = false;
    }
}
