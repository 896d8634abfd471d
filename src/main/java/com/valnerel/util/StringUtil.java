/*
 * Shared string constants plus null and empty checks, such as the one startUiStore applies to its
 * entry.
 */
package com.valnerel.util;

public class StringUtil {
    public static final String BREAK_LINE = "\n";

    public static final String DOT = ",";

    public static final String EQUAL = "=";

    public static final String CLOUD = "~";

    public static String[] splitArray(String src, String splitter) {
        // Returns null, not an empty array, for null or empty src; splitter is a regular
        // expression, so "," splits "a,b,," into [a, b] with trailing empty strings dropped.
        if (null == src || src.length() == 0) {
            return null;
        }
        return src.split(splitter);
    }

    public static boolean isInvalid(String str) {
        // The literal text "null" counts as invalid, while whitespace such as " " is valid.
        return null == str || str.length() == 0 || "null".equals(str);
    }

    public static boolean isValid(String str) {
        return !isInvalid(str);
    }
}
