package app.download.core;

/**
 * What runs the downloads (DownloadService): the thread manager and the size probe are given
 * one and reach its store, listeners and screen state through it.
 */
public interface DownloadContext {
}
