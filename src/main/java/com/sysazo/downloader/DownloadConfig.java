package com.sysazo.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import app.download.core.StorageDirs;

/**
 * Engine settings. The app builds one at start-up and hands it to DownloadManager.init; the
 * service gets a copy as the "download_config" extra and later ones through setConfig.
 */
public class DownloadConfig implements Parcelable {
    /** Folder the downloaded files are written to. */
    public String path = StorageDirs.defaultDir.getAbsolutePath();
    public boolean debug;
    public boolean openNotification;
    /** How many downloads run at once. */
    public int simultaneousTasks = 3;
    public int threadCount = 4;
    public boolean wifiOnly;

    public DownloadConfig() {
    }

    protected DownloadConfig(Parcel in) {
        path = in.readString();
        debug = in.readInt() != 0;
        openNotification = in.readInt() != 0;
        simultaneousTasks = in.readInt();
        threadCount = in.readInt();
        wifiOnly = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(debug ? 1 : 0);
        dest.writeInt(openNotification ? 1 : 0);
        dest.writeInt(simultaneousTasks);
        dest.writeInt(threadCount);
        dest.writeInt(wifiOnly ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadConfig> CREATOR = new Creator<DownloadConfig>() {
        @Override
        public DownloadConfig createFromParcel(Parcel in) {
            return new DownloadConfig(in);
        }

        @Override
        public DownloadConfig[] newArray(int size) {
            return new DownloadConfig[size];
        }
    };
}
