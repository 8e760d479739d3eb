package com.nordaren.core.sysInterface;

/**
 * Hands the SDK's events to the listeners registered for them.
 */
public interface IXmSysEventDistributor {
}
