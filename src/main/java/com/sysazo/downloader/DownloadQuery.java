package com.sysazo.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Selects rows of the downloads table. Null ids or statuses mean "any". The default order is
 * newest first (by row id, descending); sortOrder 1 is ascending.
 */
public class DownloadQuery implements Parcelable {
    public int[] ids;
    public int[] statuses;
    public String orderBy = "_id";
    public int sortOrder = 0;

    public DownloadQuery() {
    }

    protected DownloadQuery(Parcel in) {
        ids = in.createIntArray();
        statuses = in.createIntArray();
        orderBy = in.readString();
        sortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(ids);
        dest.writeIntArray(statuses);
        dest.writeString(orderBy);
        dest.writeInt(sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadQuery> CREATOR = new Creator<DownloadQuery>() {
        @Override
        public DownloadQuery createFromParcel(Parcel in) {
            return new DownloadQuery(in);
        }

        @Override
        public DownloadQuery[] newArray(int size) {
            return new DownloadQuery[size];
        }
    };
}
