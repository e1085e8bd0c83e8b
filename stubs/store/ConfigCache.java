// Stand-in for Firebase Remote Config (not served here): holds one ConfigData (defaults, fetched or
// activated) in memory.
package store;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCache {
    public volatile ConfigData data;

    public Task<ConfigData> get() {
        return Tasks.forResult(data);
    }

    public void put(ConfigData data) {
        this.data = data;
    }
}
