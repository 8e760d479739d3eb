package com.nordaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as the binder sends it to a camera: ssid, bssid, security, gateway and mask.
 * Android's DHCP ints hold the first address byte lowest; ipStrToInt gives it highest.
 */
public class NetUtil {
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    public NetUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Whether the phone has a connected network.
     */
    public boolean isHaveAvailableNet() {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileNetConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isConnected(int type) {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    private WifiInfo getWifiInfo() {
        return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    private String getSSID() {
        WifiInfo info = getWifiInfo();
        String ssid = info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID()) ? "" : info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The bytes of the current Wi-Fi's name, without Android's quotes.
     */
    public byte[] getOriginSSID() {
        return getSSID().getBytes();
    }

    public String getWifiBSSID() {
        WifiInfo info = getWifiInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public byte[] getWifiBSSIDArr() {
        return getWifiBSSID().getBytes();
    }

    /**
     * The security of the current Wi-Fi as the scan reports it, such as "[WPA2-PSK-CCMP][ESS]";
     * empty when it is not in the scan results.
     */
    public String getCurWifiCapability() {
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        String ssid = getSSID();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID)) {
                    return r.capabilities;
                }
            }
        }
        return "";
    }

    private DhcpInfo getDhcpInfo() {
        return mWifiManager == null ? null : mWifiManager.getDhcpInfo();
    }

    public int getGateWayInt() {
        DhcpInfo dhcp = getDhcpInfo();
        return dhcp == null ? 0 : dhcp.gateway;
    }

    public int getSubMaskInt() {
        DhcpInfo dhcp = getDhcpInfo();
        return dhcp == null ? 0 : dhcp.netmask;
    }

    public String getGateWay() {
        return intToIp(getGateWayInt());
    }

    public String getSubMask() {
        return intToIp(getSubMaskInt());
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >>> 24) & 0xFF);
    }

    /**
     * "192.168.1.1" gives 0xC0A80101; text that is no address gives 0.
     */
    public long ipStrToInt(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long ret = 0;
        try {
            for (String p : parts) {
                ret = (ret << 8) | (Long.parseLong(p.trim()) & 0xFF);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return ret;
    }

    /**
     * The names of the Wi-Fi networks of the last scan, each once, in scan order; hidden ones are
     * left out.
     */
    public List<String> getUseableWifiList() {
        List<String> ret = new ArrayList<>();
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && !r.SSID.isEmpty() && !ret.contains(r.SSID)) {
                    ret.add(r.SSID);
                }
            }
        }
        return ret;
    }
}
