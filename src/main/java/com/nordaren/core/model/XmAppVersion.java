/*
 * Filled through its setters one field at a time. The values stay the strings the JSON gave, with
 * no conversion to numbers.
 */
package com.nordaren.core.model;

/**
 * The app versions the cloud supports, parsed from its JSON.
 */
public class XmAppVersion {
    /**
     * The unparsed JSON text, kept beside the parsed fields.
     */
    private String mJsonStr;
    private String mSupport_app_max;
    private String mSupport_app_min;
    private String mNot_support_normal;
    private String mNot_support_wait;

    public void setJsonStr(String jsonStr) {
        mJsonStr = jsonStr;
    }

    /**
     * A version string; comparing it with the app's own version is left to the caller.
     */
    public String getSupport_app_max() {
        return mSupport_app_max;
    }

    public void setSupport_app_max(String v) {
        mSupport_app_max = v;
    }

    public String getSupport_app_min() {
        return mSupport_app_min;
    }

    public void setSupport_app_min(String v) {
        mSupport_app_min = v;
    }

    public void setNot_support_normal(String v) {
        mNot_support_normal = v;
    }

    public void setNot_support_wait(String v) {
        mNot_support_wait = v;
    }
}
