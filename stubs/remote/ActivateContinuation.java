// Stand-in for Firebase Remote Config's activate step (not served here): once both cache reads
// complete, a fetched config newer than the activated one becomes the activated config. The result
// says whether anything was activated.
package remote;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import store.ConfigData;

public class ActivateContinuation implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final RemoteConfigManager config;
    private final Task<ConfigData> fetchedTask;
    private final Task<ConfigData> activatedTask;

    public ActivateContinuation(RemoteConfigManager config, Task<ConfigData> fetchedTask, Task<ConfigData> activatedTask) {
        this.config = config;
        this.fetchedTask = fetchedTask;
        this.activatedTask = activatedTask;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> all) {
        ConfigData fetched = fetchedTask.isSuccessful() ? fetchedTask.getResult() : null;
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        ConfigData activated = activatedTask.isSuccessful() ? activatedTask.getResult() : null;
        if (activated != null && activated.fetchTime >= fetched.fetchTime) {
            return Tasks.forResult(false);
        }
        config.activatedConfigsCache.put(fetched);
        return Tasks.forResult(true);
    }
}
