package com.pelrelio.service.test;

/**
 * Set through XmLoginTestService.TestBinder: logs out when the remote controller asks.
 */
public interface LogoutCallback {
    void onLogout();
}
