package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs start-up tasks one after another on a background thread.
 */
public class TaskExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void start(Runnable task) {
        executor.execute(task);
    }
}
