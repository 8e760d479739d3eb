/*
 * Supplies an array of XmPanoEx entries on each call to queryXmPanoEx.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmPanoEx;

public interface IXmPanoExQuery {
    XmPanoEx[] queryXmPanoEx();
}
