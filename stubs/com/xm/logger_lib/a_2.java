/*
 * Stand-in for the analytics logger library's action type (obfuscated name kept as the code calls it).
 * Not the real library: each record goes to the Android log (see c).
 */
package com.xm.logger_lib;

public enum a_2 {
    Login, AddDev, Realplay, Playback
}
