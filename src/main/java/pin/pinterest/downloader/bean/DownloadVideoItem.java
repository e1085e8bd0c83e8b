/*
 * Serializable record of one downloadable video, kept in public fields, most with bean getters and
 * setters. Identity rests on the url alone, compared without regard to case. hashCode folds case
 * the same way, so equal items land in the same hash bucket.
 */
package pin.pinterest.downloader.bean;

import java.io.Serializable;
import java.util.Locale;

public class DownloadVideoItem implements Serializable {
    public String url;
    public long length;
    public String type;
    public String disposition;
    public String mime;
    public String fileName;
    public String quality;

    public String title;

    public String imageUrl;


    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadVideoItem) {
            DownloadVideoItem vi = (DownloadVideoItem) o;
            if (this.url != null) {
                return this.url.equalsIgnoreCase(vi.url);
            }
            return false;
        }
        return super.equals(o);
    }

    // Case-folded like equals, so items with the same url hash alike.
    @Override
    public int hashCode() {
        // Locale.ROOT keeps the folding independent of the device locale; a null url hashes to 0.
        return url != null ? url.toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Prints only url, length, type, disposition and fileName; mime, quality, title and imageUrl
     * are left out.
     */
    @Override
    public String toString() {
        return "DownloadVideoItem{" +
                "url='" + url + '\'' +
                ", length='" + length + '\'' +
                ", type='" + type + '\'' +
                ", disposition='" + disposition + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
