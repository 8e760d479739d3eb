/*
 * Stand-in for the analytics logger library's key/value parameter (obfuscated name kept as the code calls it).
 */
package com.xm.logger_lib;

public class b_2 {
    final String key;
    final String value;

    public b_2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
