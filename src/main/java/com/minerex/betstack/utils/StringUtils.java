/*
 * Treats null, empty, or any-case text "null" as missing values.
 */
package com.minerex.betstack.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty() || value.toLowerCase().equals("null");
    }
}
