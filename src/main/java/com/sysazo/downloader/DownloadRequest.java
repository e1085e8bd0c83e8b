package com.sysazo.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

import app.download.core.DownloadListenerStub;

/**
 * One download to add. uid names the request until the service answers with its row id
 * (DownloadListener2.onDownloadAdded). listener stays in the client: it is not parcelled.
 */
public class DownloadRequest implements Parcelable {
    public static final AtomicLong nextUid = new AtomicLong(System.currentTimeMillis());

    public long uid = nextUid.incrementAndGet();
    public String url;
    /** The file name shown for the download (the last segment of filePath when unset). */
    public String title;
    public String description;
    public String mimeType;
    /** Absolute path of the file to write. */
    public String filePath;
    public String referer;
    public String cookie;
    public String userAgentHeader;
    /** JSON the app keeps with the row. */
    public String extra;
    /** Replace a row that already writes the same file instead of answering -1. */
    public boolean overwrite;
    public transient DownloadListenerStub listener;

    public DownloadRequest(String url) {
        this.url = url;
    }

    protected DownloadRequest(Parcel in) {
        uid = in.readLong();
        url = in.readString();
        title = in.readString();
        description = in.readString();
        mimeType = in.readString();
        filePath = in.readString();
        referer = in.readString();
        cookie = in.readString();
        userAgentHeader = in.readString();
        extra = in.readString();
        overwrite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeString(referer);
        dest.writeString(cookie);
        dest.writeString(userAgentHeader);
        dest.writeString(extra);
        dest.writeInt(overwrite ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };
}
