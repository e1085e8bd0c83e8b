/*
 * Lazily created singleton that records when the app is first opened. init stores the context and,
 * if no app_first_open_time value is stored yet, saves the current time in milliseconds.
 */
package app.launch;

import android.content.Context;

import com.mobile.utils.SPUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App 启动记录
 */
public class AppLaunchTracker {

    public static AppLaunchTracker instance = null;
    // 线程池
    public ExecutorService executor = Executors.newCachedThreadPool();

    public Context context;

    public static AppLaunchTracker getInstance() {
        //先检查实例是否存在，如果不存在才进入下面的同步块
        if (instance == null) {
            //同步块，线程安全的创建实例
            synchronized (AppLaunchTracker.class) {
                //再次检查实例是否存在，如果不存在才真的创建实例
                if (instance == null) {
                    instance = new AppLaunchTracker();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // -1 is the default for a missing key, so any negative value means first launch; later
        // launches leave the stored time unchanged.
        long firstOpenTime = SPUtils.getLong("app_first_open_time", -1L);
        if (firstOpenTime < 0) {
            SPUtils.put("app_first_open_time", System.currentTimeMillis());
        }
    }

}
