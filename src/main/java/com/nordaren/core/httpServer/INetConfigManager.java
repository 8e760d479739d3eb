package com.nordaren.core.httpServer;

import android.content.Context;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.XmTypeMap;

import java.util.List;

/**
 * Server configuration: which server (code and manager address) serves a country, the device
 * models, types and panorama defaults, and whether a camera is bound.
 */
public interface INetConfigManager {
    void updateContext(Context context, String countryCode);

    void setLogger(IXmLogger logger);

    Boolean checkBind(String uuid, String prefix);

    String getServerCode();

    String getServerIp(String serverCode);

    String[] getDevModels();

    XmTypeMap[] getDevTypeMap();

    XmPanoEx[] getDevPanoEx();

    /** Takes the server code as the configured one; false when no server has that code. */
    boolean getDomainConfig(Context context, String serverCode);

    /** The country the user is in. */
    String getCountryCode();

    void setDomain(String countryCode, String serverCode);

    /** The manager address of the configured server code. */
    String getServerConfig(Context context);

    /** A country's server code, or a text starting with "Error[" for an unknown country. */
    String getServerCodeFromCountry(Context context, String countryCode);

    String getServerCodeFromCountry(String countryCode);

    void setConfigServerCode(String serverCode);

    String getConfigServerCode();

    /** JSON {"errNo":0,"result":{"ServerCode":[...],"XmMgr":"address"}} for a device's server. */
    String relocate(Context context, String lastIp, String serverCode);

    void setConfigServerCodeList(List<String> serverCodes);

    /** The region of the phone, or null when unknown. */
    String getAreaCode();

    String getCountryCodeFromAreaCode(String areaCode, String defaultCountryCode);
}
