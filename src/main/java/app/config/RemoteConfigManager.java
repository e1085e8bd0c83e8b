/*
 * Wraps a remote configuration client as a lazily created singleton with fixed in-app defaults and
 * logging fallbacks. The constructor installs the defaults and submits the settings. It then
 * chains a fetch whose success schedules activation on the application executor. None of these
 * tasks is awaited, so readers may see default values until activation ends. Getters catch any
 * exception, including a null client after a failed construction, and return false, 0 or an empty
 * string.
 */
package app.config;

import async.Continuations;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import fetch.FetchContinuation;

import java.util.HashMap;
import java.util.Map;

import pin.pinterest.downloader.AppApplication;

import remote.ActivateContinuation;
import remote.ApplySettingsCallable;
import remote.ConfigSettings;
import remote.FetchHandler;

import store.ConfigData;
import store.ParameterResolver;

import common.Logger;

public class RemoteConfigManager {
    public remote.RemoteConfigManager config;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile RemoteConfigManager instance;
    /**
     * Fallback values for keys the fetched configuration lacks. The static block fills them once
     * before any instance exists, and the constructor hands them to setDefaults.
     */
    public static final Map<String, Object> defaults = new HashMap();
    static {
        defaults.put("home_ad_switch", true);
        defaults.put("ad_interstitial_switch", true);
        defaults.put("myfile_ad_switch", false);
        defaults.put("ad_exit_switch_2", false);
        defaults.put("use_new_parser", true);
        defaults.put("new_parse_engine", false);
        defaults.put("adx_switch", false);
        defaults.put("ad_splash_interstitial_switch", false);
        defaults.put("ad_rewarded_switch", false);
    }
    /**
     * 构造函数，从远程服务器拉取配置
     */
    public RemoteConfigManager() {
        // Setup exceptions are caught and logged, so getInstance still returns an instance even
        // when config ends up null.
        try {
            this.config = remote.RemoteConfigManager.getInstance();
            config.setDefaults(defaults);

            // 1. apply config settings
            ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
            ConfigSettings configSettings = new ConfigSettings(settingsBuilder, null);
            // The returned task is not awaited; the constructor goes straight on to start the
            // fetch.
            Tasks.call(config.executor, new ApplySettingsCallable(config, configSettings));

            // 2. fetch remote config
            FetchHandler fetchHandler = config.fetchHandler;
            // Starts from the cached fetch result, runs FetchContinuation with 3600L, maps the
            // value to Void and reports the outcome to the listener below.
            fetchHandler.fetchedCache.get().continueWithTask(fetchHandler.executor, new FetchContinuation(fetchHandler, 3600L)).onSuccessTask(Continuations.TO_VOID).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Task<ConfigData> fetchedTask = config.fetchedConfigsCache.get();
                                    Task<ConfigData> activatedTask = config.activatedConfigsCache.get();
                                    // Combines the fetched and activated caches through ActivateContinuation on the
                                    // config executor. This task is not awaited, so the log lines
                                    // below can run before it finishes.
                                    Tasks.whenAllComplete(fetchedTask, activatedTask).continueWithTask(config.executor, new ActivateContinuation(config, fetchedTask, activatedTask));

                                    Logger.logFormat("upgrade version =%s", config.getString("upgrade_version"));
                                    Logger.log("firebase config fetch success.");
                                } catch (Exception e) {
                                    Logger.logError(e);
                                }
                            }
                        };
                        // Activation and the log lines run on the application's executor rather
                        // than inside the completion callback.
                        AppApplication.executor.execute(runnable);
                    } else {
                        // A failed fetch is only logged; nothing is retried here.
                        Logger.log("fetch failed");
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * 获取单例实例
     * @return RemoteConfigManager 实例
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    // Only the first call runs the constructor and so starts the fetch; later
                    // calls reuse the same object.
                    instance = new RemoteConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取布尔值配置
     * @param key 配置项的键
     * @return 配置的布尔值
     */
    public boolean getBoolean(String key) {
        try {
            return config.getBoolean(key);
        } catch (Exception e) {
            Logger.log("get remote boolean error");
            Logger.logError(e);

            return false;
        }
    }

    /**
     * 获取长整型配置
     * @param key 配置项的键
     * @return 配置的长整型值
     */
    public long getLong(String key) {
        long value = 0L;
        try {
            ParameterResolver resolver = config.parameterResolver;
            // activated value first, then the default value
            Long activatedValue = ParameterResolver.getLong(resolver.activatedCache, key);
            if (activatedValue != null) {
                resolver.onValueRead(key, ParameterResolver.getContainer(resolver.activatedCache));
                value = activatedValue;
            } else {
                Long defaultValue = ParameterResolver.getLong(resolver.defaultsCache, key);
                if (defaultValue != null) {
                    value = defaultValue;
                } else {
                    // With the key in neither cache, it is logged as missing and the initial 0L is
                    // returned.
                    ParameterResolver.logMissing(key, "Long");
                }
            }
            return value;
        } catch (Exception e) {
            Logger.log("get remote long error");
            Logger.logError(e);

            return 0;
        }
    }

    /**
     * 获取字符串配置
     * @param key 配置项的键
     * @return 配置的字符串
     */
    public String getString(String key) {
        try {
            return config.getString(key);
        } catch (Exception e) {
            Logger.log("get remote string error");
            Logger.logError(e);
            return "";
        }
    }

}
