/*
 * Stand-in for the analytics logger library's entry point (obfuscated name kept as the code calls it).
 * Not the real library: it uploads nothing and writes each record to the Android log.
 */
package com.xm.logger_lib;

import android.util.Log;

public class c {
    public static void c(a_2 action, b_2... params) {
        StringBuilder sb = new StringBuilder(String.valueOf(action));
        for (b_2 p : params) {
            sb.append(' ').append(p.key).append('=').append(p.value);
        }
        Log.i("logger_lib", sb.toString());
    }
}
