/*
 * Pairs a device type string with an integer id, which defaults to 0.
 */
package com.nordaren.core.sys;

public class XmTypeMap {
    public String DevTypeStr;
    public int typeId = 0;

    public XmTypeMap() {

    }

    public XmTypeMap(String key, int id) {
        this.DevTypeStr = key;
        this.typeId = id;
    }
}
