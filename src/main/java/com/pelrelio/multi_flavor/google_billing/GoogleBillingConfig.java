/*
 * Holds the fixed list of billing product id strings as one static list. The list is built by an
 * anonymous ArrayList subclass whose initializer adds the ids in order. The final modifier fixes
 * only the reference, and the list contents can still be changed.
 */
package com.pelrelio.multi_flavor.google_billing;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingConfig {
    public final static List<String> PRODUCT_IDS = new ArrayList<String>() {
        {
            add("ipc360_e_15_180");
            add("ipc360_e_15_31");
            add("ipc360_e_15_365");
            add("ipc360_e_30_180");
            add("ipc360_e_30_31");
            add("ipc360_e_30_365");
            add("ipc360_e_30_365_5");
            add("ipc360_e_7_180");
            add("ipc360_e_7_31");
            add("ipc360_e_7_365");
            add("ipc360_e_7_365_5");

            // The second group of eleven repeats the first group's suffixes, differing only in the
            // "_c_" segment, for 22 ids in all.
            add("ipc360_c_15_180");
            add("ipc360_c_15_31");
            add("ipc360_c_15_365");
            add("ipc360_c_30_180");
            add("ipc360_c_30_31");
            add("ipc360_c_30_365");
            add("ipc360_c_30_365_5");
            add("ipc360_c_7_180");
            add("ipc360_c_7_31");
            add("ipc360_c_7_365");
            add("ipc360_c_7_365_5");
        }
    };
}
