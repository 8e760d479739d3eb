/*
 * Stand-in for the analytics logger library's action type under the readable name the login screen
 * uses; each constant is the one of the same name in a_2, the name the SDK uses.
 */
package com.xm.logger_lib;

public enum LogAction {
    Login
}
