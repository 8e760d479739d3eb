package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;

/**
 * Gives the SDK's logger.
 */
public interface IXmLogHolder {
    IXmLogger getLogger();
}
