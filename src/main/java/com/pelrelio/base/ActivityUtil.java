/*
 * isV2Style always answers true; isChannel compares against the fixed CHANNEL, and null gives
 * false.
 */
package com.pelrelio.base;

/**
 * 界面风格与渠道
 */
public class ActivityUtil {
    // 本应用的发布渠道
    public static final String CHANNEL = "othermarket";

    public static boolean isV2Style(android.content.Context context) {
        return true;
    }

    public static boolean isChannel(String channel) {
        return CHANNEL.equals(channel);
    }
}
