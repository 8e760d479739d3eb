package com.pelrelio.activity.main;

/**
 * A tab whose alarm list the host can ask to reload; now means without delay.
 */
public interface AlarmReloadable {
    void requestReload(boolean now);
}
