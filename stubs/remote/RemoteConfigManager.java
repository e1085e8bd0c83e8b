// Stand-in for Firebase Remote Config (not served here): defaults, fetch, activate and typed reads.
// The server is replaced by remote_config.json (a JSON object of key/values) in the app's files
// directory; without that file a fetch fails and the defaults answer.
package remote;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import store.ConfigCache;
import store.ConfigData;
import store.ParameterResolver;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    public final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "remote-config");
            thread.setDaemon(true);
            return thread;
        }
    });
    public final ConfigCache fetchedConfigsCache = new ConfigCache();
    public final ConfigCache activatedConfigsCache = new ConfigCache();
    public final ConfigCache defaultsCache = new ConfigCache();
    public final ParameterResolver parameterResolver = new ParameterResolver(activatedConfigsCache, defaultsCache);
    public final FetchHandler fetchHandler = new FetchHandler(executor, fetchedConfigsCache);
    public volatile ConfigSettings settings;

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            values.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
        }
        defaultsCache.put(new ConfigData(values, 0L));
    }

    public boolean getBoolean(String key) {
        return parameterResolver.getBoolean(key);
    }

    public String getString(String key) {
        return parameterResolver.getString(key);
    }
}
