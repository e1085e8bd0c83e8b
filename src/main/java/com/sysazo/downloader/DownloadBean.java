package com.sysazo.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the downloads table as the service and its clients see it. Statuses: 190 pending,
 * 191 queued, 192 running, 193 paused, 194 waiting to retry, 195 waiting for a network, 196
 * waiting for the screen, 200 done, 400 failed (reason holds the DownloadException code).
 */
public class DownloadBean implements Parcelable {
    public int id;
    public String url;
    /** File name shown for the download. */
    public String title;
    public String description;
    public String mimeType;
    /** file: URI of the downloaded file. */
    public String localUri;
    public String referer;
    public String cookie;
    /** JSON the app stored with the request. */
    public String extra;
    public int status;
    public int reason;
    public long currentBytes;
    /** -1 while the size is unknown. */
    public long totalBytes;
    public long lastModified;
    /** 2 added on Wi-Fi, 1 allowed on the mobile network, 0 no network at the time. */
    public int connectionType;
    public String etag;
    /** The slices as SliceInfo strings joined by ";". */
    public String sliceStatus;
    /** m3u8: "segment index|bytes of that segment". */
    public String progressStatus;
    /** m3u8: the segment URLs joined by "|". */
    public String progressInfo;
    public boolean deleted;
    public boolean resumable;
    public boolean unknownSize;
    /** Bytes per second, set while progress is reported. */
    public long speed;
    public long startTime;
    /** Set by the client for downloads that need no completion handling. */
    public boolean silent;
    /** Client-side list state. */
    public boolean selected;
    public boolean pauseConfirmed;

    public DownloadBean() {
    }

    protected DownloadBean(Parcel in) {
        id = in.readInt();
        url = in.readString();
        title = in.readString();
        description = in.readString();
        mimeType = in.readString();
        localUri = in.readString();
        referer = in.readString();
        cookie = in.readString();
        extra = in.readString();
        status = in.readInt();
        reason = in.readInt();
        currentBytes = in.readLong();
        totalBytes = in.readLong();
        lastModified = in.readLong();
        connectionType = in.readInt();
        etag = in.readString();
        sliceStatus = in.readString();
        progressStatus = in.readString();
        progressInfo = in.readString();
        deleted = in.readInt() != 0;
        resumable = in.readInt() != 0;
        unknownSize = in.readInt() != 0;
        speed = in.readLong();
        startTime = in.readLong();
        silent = in.readInt() != 0;
        selected = in.readInt() != 0;
        pauseConfirmed = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(mimeType);
        dest.writeString(localUri);
        dest.writeString(referer);
        dest.writeString(cookie);
        dest.writeString(extra);
        dest.writeInt(status);
        dest.writeInt(reason);
        dest.writeLong(currentBytes);
        dest.writeLong(totalBytes);
        dest.writeLong(lastModified);
        dest.writeInt(connectionType);
        dest.writeString(etag);
        dest.writeString(sliceStatus);
        dest.writeString(progressStatus);
        dest.writeString(progressInfo);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(resumable ? 1 : 0);
        dest.writeInt(unknownSize ? 1 : 0);
        dest.writeLong(speed);
        dest.writeLong(startTime);
        dest.writeInt(silent ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(pauseConfirmed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override
        public DownloadBean createFromParcel(Parcel in) {
            return new DownloadBean(in);
        }

        @Override
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };
}
