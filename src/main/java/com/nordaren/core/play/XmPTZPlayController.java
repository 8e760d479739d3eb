package com.nordaren.core.play;

import com.nordaren.core.sys.IXmPanoExQuery;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;

/**
 * Plays a panoramic camera; the lens parameters come from the pano query it is given.
 */
public class XmPTZPlayController implements IXmPTZPlayCtrl {
    private IXmPanoExQuery mPanoExQuery;

    public void setXmPanoExQuery(IXmPanoExQuery query) {
        mPanoExQuery = query;
    }

    @Override
    public void clearSecurityPsw() {
        XmSecurityCache.clearCache();
    }
}
