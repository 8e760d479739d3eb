/*
 * Stand-in for the camera SDK's all-config callback structure (part of the Java face of its native
 * library, see XmSysApi): GetAllConfigInfo fills config and hands it over as params.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAllConfigInfo;

public class XmGetAllConfigCallBack {
    final XmAllConfigInfo config;
    /** the delivered settings, null when none came */
    public XmAllConfigInfo params;

    public XmGetAllConfigCallBack(XmAllConfigInfo config) {
        this.config = config;
    }
}
