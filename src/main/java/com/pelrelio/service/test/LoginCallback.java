package com.pelrelio.service.test;

/**
 * Set through XmLoginTestService.TestBinder: logs in with what the remote controller sends.
 */
public interface LoginCallback {
    void onLogin(String account, String password);
}
