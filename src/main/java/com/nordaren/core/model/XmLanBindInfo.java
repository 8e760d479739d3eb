package com.nordaren.core.model;

/**
 * The camera that took the LAN bind data: its mac and ip.
 */
public class XmLanBindInfo {
    public String mac;
    public String ip;

    public XmLanBindInfo(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "XmLanBindInfo{mac=" + mac + ", ip=" + ip + "}";
    }
}
