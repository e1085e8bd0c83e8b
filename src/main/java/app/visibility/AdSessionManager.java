/*
 * Singleton that starts or halts the shared ProcessingScheduler as the app moves between
 * foreground and background. Going foreground calls start on its instance; going background
 * removes the pending processRunnable from the scheduler's static handler and clears that handler.
 */
package app.visibility;

import android.os.Handler;

import appstate.AppState;
import concurrent.TaskScheduler;
import processing.ProcessingScheduler;
import volume.VolumeChangeListener;
import volume.VolumeObserver;

public class AdSessionManager implements ActivityMonitor.AppStateListener, VolumeChangeListener {

    public static AdSessionManager instance;
    public final AppState adSessionFactory;
    public final TaskScheduler scheduler;
    public SessionRegistry sessionTimer;
    public VolumeObserver mediaEvents;
    public float volume = 0;

    @Override
    public void onStateChanged(boolean isForegrounded) {
        if (isForegrounded) {
            ProcessingScheduler.instance.start();
        } else {
            // The handler is read into a local and null-checked because an earlier background
            // change sets it to null.
            Handler handler = ProcessingScheduler.handler;
            if (handler != null) {
                handler.removeCallbacks(ProcessingScheduler.processRunnable);
                ProcessingScheduler.handler = null;
            }
        }
    }

    public AdSessionManager(AppState adSessionFactory, TaskScheduler scheduler) {
        this.adSessionFactory = adSessionFactory;
        this.scheduler = scheduler;
    }

    /**
     * Creates the instance on first call with a new TaskScheduler and AppState; later calls return
     * that same object.
     */
    public static AdSessionManager getInstance() {
        if (instance == null) {
            TaskScheduler scheduler = new TaskScheduler(11);
            AppState appState = new AppState();
            instance = new AdSessionManager(appState, scheduler);
        }
        return instance;
    }
}
