// Stand-in for Firebase Remote Config (not served here): maps a successful fetch to Void.
package async;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import store.ConfigData;

public class Continuations {
    public static final SuccessContinuation<ConfigData, Void> TO_VOID = new SuccessContinuation<ConfigData, Void>() {
        @Override
        public Task<Void> then(ConfigData data) {
            return Tasks.forResult(null);
        }
    };
}
