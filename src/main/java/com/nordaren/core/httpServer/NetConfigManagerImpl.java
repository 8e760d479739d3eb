/*
 * Each query builds a fresh NordaRenModelQueryClient with the current logger and the country that
 * updateContext stored. If updateContext has not run, queries go out with a null country.
 * checkBind and getDevTypeMap turn any exception into null. Panorama data comes from
 * XmInfoContainer rather than from the client.
 */
package com.nordaren.core.httpServer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.XmInfoContainer;
import com.nordaren.core.sys.XmTypeMap;

/**
 * Asks the HTTPS configuration server through NordaRenModelQueryClient. Every answer is null or
 * empty when the server does not answer, so that XmNetConfigManager's built-in tables take over.
 * The server gives no manager addresses.
 */
class NetConfigManagerImpl {
    private String mCountry;
    private IXmLogger mLogger;

    public void updateContext(Context context, String countryCode) {
        mCountry = countryCode;
    }

    public void setLogger(IXmLogger logger) {
        mLogger = logger;
    }

    /**
     * Boxed so that null, meaning the query threw, stays apart from the client's own true or
     * false.
     */
    public Boolean checkBind(String uuid, String prefix) {
        try {
            return new NordaRenModelQueryClient(mLogger).checkDevBinding(uuid, prefix, mCountry);
        } catch (Exception e) {
            return null;
        }
    }

    public String getServerCode() {
        return new NordaRenModelQueryClient(mLogger).executeGetCountryCodeWithDefault(mCountry);
    }

    public String getServerIp(String serverCode) {
        return null;
    }

    public String[] getDevModels() {
        return new NordaRenModelQueryClient(mLogger).executeGet(mCountry);
    }

    public XmTypeMap[] getDevTypeMap() {
        try {
            // Expects a JSON array of objects with string "camera_type" and "series" fields. For
            // example, [{"camera_type":"A","series":"1"}] gives one XmTypeMap("A", 1). A series
            // that is missing or not an integer throws, so the whole table becomes null and no
            // partial table is returned.
            JSONArray types = JSON.parseArray(new NordaRenModelQueryClient(mLogger).getDevTypes(mCountry));
            XmTypeMap[] ret = new XmTypeMap[types.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new XmTypeMap(types.getJSONObject(i).getString("camera_type"), Integer.parseInt(types.getJSONObject(i).getString("series")));
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public XmPanoEx[] getDevPanoEx() {
        return XmInfoContainer.getDevPanoEx(mCountry);
    }
}
