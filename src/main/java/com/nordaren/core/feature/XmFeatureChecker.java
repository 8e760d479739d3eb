package com.nordaren.core.feature;

import com.nordaren.core.httpServer.XmNetConfigManager;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * Tells whether a camera supports a feature. The perspective (install state: ceiling, wall, ...)
 * belongs to panoramic cameras, whose model the device type map gives type 1.
 */
public class XmFeatureChecker {
    public boolean check(XmDevice device, XmFeatureAction action) {
        if (device == null || device.getmDevPara() == null) {
            return false;
        }
        switch (action) {
            case Feature_perspectGet:
                XmNetConfigManager config = XmNetConfigManager.getInstance();
                return XmNetConfigManager.getDevTypeIdInMap(config.getDevTypeMap(), device.getmDevPara()) == 1;
            default:
                return true;
        }
    }
}
