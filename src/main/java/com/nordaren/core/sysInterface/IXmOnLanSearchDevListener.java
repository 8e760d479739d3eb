package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Hears the cameras found on the local network. The binder reports each one through
 * onSearchedLanDev, which hands it on to onDevSearch, so a listener may implement either.
 */
public interface IXmOnLanSearchDevListener {
    default void onSearchedLanDev(XmDevice xmDevice) {
        onDevSearch(xmDevice);
    }

    default void onDevSearch(XmDevice xmDevice) {
    }

    default void onDevModify(XmDevice xmDevice) {
    }

    default void onDevDel(int cameraId) {
    }

    default void onAdded() {
    }

    default void onDel() {
    }

    default void onErr(XmErrInfo errInfo) {
    }

    default void onModify() {
    }
}
