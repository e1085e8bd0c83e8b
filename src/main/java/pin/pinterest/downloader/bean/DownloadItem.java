/*
 * Serializable record of one downloadable entry held in public mutable fields; isVideo is its only
 * logic.
 */
package pin.pinterest.downloader.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public String title;
    public String source;
    public String type;
    public String poster;
    public String url;

    /**
     * True only for a non-empty source containing ".mp4" anywhere, so "x.mp4?t=1" counts; a null
     * source returns false.
     */
    public boolean isVideo() {
        return !TextUtils.isEmpty(source) && source.contains(".mp4");
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", type='" + type + '\'' +
                ", poster='" + poster + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
