/*
 * Three constant action strings, held as fields so that senders and the viewer screens share one
 * spelling of each action.
 */
package intents;

/**
 * Actions of the app's own viewer screens.
 */
public class IntentActions {
    public static final String ACTION_IMAGE = "pin.pinterest.video.downloader.pinterest.downloader.gallery";
    public static final String ACTION_VIDEO = "pin.pinterest.video.downloader.pinterest.downloader.video";
    public static final String ACTION_AUDIO = "pin.pinterest.video.downloader.pinterest.downloader.audio";
}
