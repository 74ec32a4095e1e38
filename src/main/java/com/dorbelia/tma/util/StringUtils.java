/*
 * Checks that a string is non-null and not made only of spaces or control characters, since trim
 * strips every character up to U+0020.
 */
package com.dorbelia.tma.util;

public class StringUtils {
    public static boolean strIsNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
