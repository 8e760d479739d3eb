/*
 * Parcelable carrier of a URL, an integer status and a message, for sending across processes.
 * writeToParcel and the Parcel constructor must keep the same order (string, int, string), or
 * values come back in the wrong fields. Only the URL has a getter; the status can only be set.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.nordaren.utils.log.LogUtils;

public class DownloadAckInfo implements Parcelable {
    private String url;
    private int ackStatus;
    private String ackMessage;

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static Creator<DownloadAckInfo> CREATOR = new Creator<DownloadAckInfo>() {
        @Override
        public DownloadAckInfo createFromParcel(Parcel source) {
            return new DownloadAckInfo(source);
        }

        @Override
        public DownloadAckInfo[] newArray(int size) {
            return new DownloadAckInfo[size];
        }
    };

    public DownloadAckInfo() {
    }

    public DownloadAckInfo(Parcel source) {
        url = source.readString();
        ackStatus = source.readInt();
        ackMessage = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(ackStatus);
        dest.writeString(ackMessage);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Logs the new URL with the current process id, showing which process set it.
        LogUtils.e("ServiceDownload", "====setmUrl " + url + "  pid:" + Process.myPid());
    }

    public void setAckStatus(int ackStatus) {
        this.ackStatus = ackStatus;
    }
}
