// Stand-in for Firebase Remote Config's fetch handler (not served here): a fetch reads
// remote_config.json (a JSON object of key/values) from the app's files directory instead of a
// server, and fails when the file is missing.
package remote;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import store.ConfigCache;
import store.ConfigData;

public class FetchHandler {
    public static final String FILE_NAME = "remote_config.json";

    public final Executor executor;
    public final ConfigCache fetchedCache;

    public FetchHandler(Executor executor, ConfigCache fetchedCache) {
        this.executor = executor;
        this.fetchedCache = fetchedCache;
    }

    /**
     * The file is read and parsed on the calling thread and the executor field goes unused,
     * whereas the library's fetch handler runs its fetch work on its executor.
     */
    public Task<ConfigData> fetchFromFile() {
        try {
            File file = new File(ActivityThread.currentApplication().getFilesDir(), FILE_NAME);
            if (!file.isFile()) {
                return Tasks.forException(new FileNotFoundException(file.getPath()));
            }
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            ConfigData data = new ConfigData(values, System.currentTimeMillis());
            fetchedCache.put(data);
            return Tasks.forResult(data);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }
}
