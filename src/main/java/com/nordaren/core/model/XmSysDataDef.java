package com.nordaren.core.model;

/**
 * Data types shared with the native layer.
 */
public class XmSysDataDef {
    /** Receives a camera's media stream. */
    public interface XmPlayStreamCallback {
        void onVideoStream(XmPlayStreamInfo info);

        void onAudioStream(XmPlayStreamInfo info);
    }

    /**
     * One frame of a camera's stream: streamType 0 is a video key frame, which carries the size
     * and the H.264 sps and pps; buff holds the frame's data.
     */
    public static class XmPlayStreamInfo {
        public int streamType;
        public int width;
        public int height;
        public byte[] sps;
        public byte[] pps;
        public byte[] buff;
    }

    /**
     * What the binder sends to a camera that waits for setup: the Wi-Fi (ssid, its bytes as the
     * phone has it, psw, security keytype), the phone's gateway as phoneIp, and the account (manager
     * ip, server, language, user id), with the Wi-Fi's bssid as macAddr.
     */
    public static class XmBroadcastInfo {
        public String ssid;
        public byte[] ssidBytes;
        public String psw;
        public String keytype;
        public String data;
        public String phoneIp;
        public long mgrIp;
        public String serverAddr;
        public String language;
        public long userid;
        public byte[] macAddr;
        public int lengthOffset;

        public XmBroadcastInfo(String ssid, byte[] ssidBytes, String psw, String keytype, String data, String phoneIp,
                               long mgrIp, String serverAddr, String language, long userid, byte[] macAddr) {
            this.ssid = ssid;
            this.ssidBytes = ssidBytes;
            this.psw = psw;
            this.keytype = keytype;
            this.data = data;
            this.phoneIp = phoneIp;
            this.mgrIp = mgrIp;
            this.serverAddr = serverAddr;
            this.language = language;
            this.userid = userid;
            this.macAddr = macAddr;
        }
    }

    /** A camera's setup progress: status 0 joined the Wi-Fi, 1 reached the manager server, 2 failed to. */
    public static class XmIPCStatus {
        public int status;
        public String mac;

        public XmIPCStatus(int status, String mac) {
            this.status = status;
            this.mac = mac;
        }
    }

    public interface XmIPCStatusCallback {
        void onGetIPCStatus(XmIPCStatus status);
    }
}
