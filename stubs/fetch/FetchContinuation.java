// Stand-in for Firebase Remote Config (not served here): fetches unless the last successful fetch is
// younger than the minimum interval, in which case that fetch's data is reused.
package fetch;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import remote.FetchHandler;
import store.ConfigData;

public class FetchContinuation implements Continuation<ConfigData, Task<ConfigData>> {
    private final FetchHandler fetchHandler;
    private final long minimumIntervalSeconds;

    public FetchContinuation(FetchHandler fetchHandler, long minimumIntervalSeconds) {
        this.fetchHandler = fetchHandler;
        this.minimumIntervalSeconds = minimumIntervalSeconds;
    }

    @Override
    public Task<ConfigData> then(Task<ConfigData> cached) {
        ConfigData last = cached.isSuccessful() ? cached.getResult() : null;
        if (last != null && System.currentTimeMillis() - last.fetchTime < minimumIntervalSeconds * 1000L) {
            return Tasks.forResult(last);
        }
        return fetchHandler.fetchFromFile();
    }
}
