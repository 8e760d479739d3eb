package com.nordaren.core.sysInterface;

/**
 * Returns true for a camera id that must not be bound.
 */
public interface IDeviceBindFilter {
    boolean filter(String id);
}
