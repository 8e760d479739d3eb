/*
 * Carries one download request across a Parcel. writeToParcel writes the four strings in field
 * order and CREATOR reads them back in that same order into the constructor, so the two orders
 * must change together.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable request for one download: a name, the url, and the folder and file name to save to.
 */
public class DownloadInfo implements Parcelable {
    private String name;
    private String url;
    private String downloadPath;
    private String filename;

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the four reads land on name, url,
            // downloadPath and filename, in that order.
            return new DownloadInfo(source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public DownloadInfo(String name, String url, String downloadPath, String filename) {
        this.name = name;
        this.url = url;
        this.downloadPath = downloadPath;
        this.filename = filename;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(downloadPath);
        dest.writeString(filename);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFilename() {
        return filename;
    }
}
