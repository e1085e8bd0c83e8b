/*
 * Sets up the app process. The launch tracker holds the context that getAppContext returns, and
 * the base context is wrapped with the chosen language. In the main process only, onCreate starts
 * analytics, a locale receiver, a config task, a delayed init task, foreground tracking, app-open
 * ad handling and the download manager. The static fields are shared across the app: executor runs
 * background work, mainHandler posts to the UI thread, isInForeground follows the front/back
 * callbacks, and startTime anchors logElapsed timings.
 */
package pin.pinterest.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.ump.ConsentInformation;
import com.sysazo.downloader.DownloadConfig;
import com.sysazo.downloader.DownloadManager;
import com.mobile.utils.SPUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.launch.AppLaunchTracker;

import common.Logger;

import pin.pinterest.downloader.ad.AppOpenManager;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.utils.AppFrontBackHelper;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.downloader.utils.CommonUtil;

import receiver.LocaleChangeReceiver;

import app.config.DownloadSettings;

import startup.DelayedInitTask;

import app.download.core.StorageDirs;

import tasks.ConfigTask;
import tasks.TaskExecutor;

public class AppApplication extends MultiDexApplication {
    /**
     * A cached pool creates threads on demand and reuses them, so the download setup below runs
     * without blocking the main thread.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Starts true and is changed only by the AppFrontBackHelper callbacks registered in onCreate.
     */
    public static boolean isInForeground = true;
    public static ConsentInformation consentInformation = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set at the start of onCreate; logElapsed reports milliseconds since then.
     */
    public static long startTime;

    public static Context getAppContext() {
        return AppLaunchTracker.getInstance().context;
    }


    /**
     * Logs the message with the time since startTime; a call 120 ms after onCreate began logs the
     * message followed by ", t=120".
     */
    public static void logElapsed(String message) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.i("START_TIME", message + ", t=" + elapsed);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Initialized with the raw base first so the tracker has a context before the language
        // wrapping runs.
        AppLaunchTracker.getInstance().init(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
            Context context = ChangeLanguageUtil.wrapContext(base);
            // Re-initialized with the wrapped context so getAppContext hands out the context that
            // carries the chosen language; on older versions the language is applied to base in
            // place instead.
            AppLaunchTracker.getInstance().init(context);
            super.attachBaseContext(context);
        } else {// 7.0以下
            ChangeLanguageUtil.updateLanguage(base);
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        // Points the tracker at the Application itself, replacing the context stored during
        // attachBaseContext.
        AppLaunchTracker.getInstance().init(this);
        // Android runs onCreate in every process of the app, so the heavy init below is limited to
        // the main process.
        boolean isMainProcess = CommonUtil.isMainProcess(this);
        if (isMainProcess) {
            Logger.logLevel = Log.WARN;
            AnalyticsUtil.init(this);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(new LocaleChangeReceiver(), intentFilter);
            ConfigTask.Builder builder = new ConfigTask.Builder();
            builder.remoteConfig = false;
            builder.langInHead = null;
            builder.logEnable = true;
            TaskExecutor.start(new ConfigTask(builder, null));
            // Deferred 300 ms on the main thread so this work runs after application creation has
            // finished.
            mainHandler.postDelayed(new DelayedInitTask(this), 300);
            new AppFrontBackHelper().register(this, new AppFrontBackHelper.OnAppStatusListener() {
                @Override
                public void onFront() {
                    Logger.e("AppFrontBackHelper on front");
                    isInForeground = true;
                }

                @Override
                public void onBack() {
                    Logger.e("AppFrontBackHelper on back");
                    isInForeground = false;
                }
            });
            Runnable work = new Runnable() {
                @Override
                public void run() {
                    // Creating the directory and reading saved settings touch storage, which is
                    // why this block runs on the executor.
                    String downloadPath = DownloadSettings.resolveDownloadPath();
                    File file = new File(downloadPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String absolutePath = file.getAbsolutePath();
                    int downloadSimultaneousTasks = SPUtils.getInt("download_task_num", 2);

                    DownloadConfig downloadConfig = new DownloadConfig();
                    // The stored value is one less than the number of parallel downloads, so the
                    // default 2 gives 3 simultaneous tasks.
                    downloadSimultaneousTasks = downloadSimultaneousTasks + 1;//保存的值加1作为同时下载数量
                    downloadConfig.path = absolutePath;
                    downloadConfig.debug = false;
                    downloadConfig.openNotification = false;
                    downloadConfig.simultaneousTasks = downloadSimultaneousTasks;
                    downloadConfig.threadCount = 0;
                    // 未设置的值使用默认值
                    if (absolutePath == null) {
                        downloadConfig.path = StorageDirs.defaultDir.getAbsolutePath();
                    }
                    // This is zero only if the stored value was -1; it then falls back to 3.
                    if (downloadConfig.simultaneousTasks == 0) {
                        downloadConfig.simultaneousTasks = 3;
                    }
                    if (downloadConfig.threadCount == 0) {
                        downloadConfig.threadCount = 4;
                    }
                    // Called only after the path and limits are final, so the manager receives a
                    // complete config.
                    DownloadManager.init(AppApplication.this, downloadConfig);
                }
            };
            executor.execute(work);
            new AppOpenManager(this);
        } else {
            Logger.e("not main process, ignore application init");
        }
        logElapsed("Application end");
    }
}
