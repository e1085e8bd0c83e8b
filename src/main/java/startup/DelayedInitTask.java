package startup;

import android.content.Context;

import app.config.RemoteConfigManager;
import common.Logger;

/**
 * Start-up work that can wait until the first frame: creating the remote config starts its fetch.
 */
public class DelayedInitTask implements Runnable {
    public final Context context;

    public DelayedInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        RemoteConfigManager.getInstance();
        Logger.d("delayed init done in " + context.getPackageName());
    }
}
