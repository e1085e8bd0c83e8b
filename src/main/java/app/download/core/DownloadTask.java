package app.download.core;

import android.net.Uri;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

import java.io.File;

/**
 * What one worker needs of its download, and what it reports back: the status, the reason of a
 * failure, the slice it fills and, for m3u8, the playlist and its position.
 */
public class DownloadTask {
    public final int downloadId;
    public final SliceInfo slice;
    /** The file the slice is written to: the download's file, or "file.N" for a sized slice N. */
    public final File file;
    public String url;
    public String referer;
    public String cookie;
    public String etag;
    public String mimeType;
    public String fileName;
    public volatile int status;
    public int reason;
    /** The row's connection type (see DownloadBean.connectionType). */
    public int networkPolicy;
    public boolean retryable = true;
    /** m3u8: the segment URLs joined by "|" (the row's progressInfo). */
    public String playlist;
    /** m3u8: "segment index|bytes of that segment" (the row's progressStatus). */
    public String progressState;

    public DownloadTask(DownloadBean bean, SliceInfo slice) {
        this.downloadId = bean.id;
        this.slice = slice;
        this.url = bean.url;
        this.referer = bean.referer;
        this.cookie = bean.cookie;
        this.etag = bean.etag;
        this.mimeType = bean.mimeType;
        this.fileName = bean.title;
        this.status = bean.status;
        this.networkPolicy = bean.connectionType;
        this.playlist = bean.progressInfo;
        this.progressState = bean.progressStatus;
        Uri uri = Uri.parse(bean.localUri);
        String path = "file".equals(uri.getScheme()) ? uri.getPath()
                : new File(DownloadManager.getInstance().config.path, uri.getPath()).getPath();
        this.file = new File(slice.length > 0 ? path + "." + slice.index : path);
    }

    public void updateSliceOffset(long offset) {
        slice.offset = offset;
    }
}
