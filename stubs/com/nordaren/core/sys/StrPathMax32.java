/*
 * Stand-in for the camera SDK's path string structure (part of the Java face of its native
 * library, see XmSysApi.native_xmDownAlarmPic).
 */
package com.nordaren.core.sys;

public class StrPathMax32 {
    final String str;

    public StrPathMax32(String str) {
        this.str = str;
    }
}
