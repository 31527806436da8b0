package com.obterex.sdk.fpx.core.utils;

/**
 * Lenient conversions of parameter values.
 */
public class StringUtil {

    /**
     * The value's text, or "" for null, so a missing key reads as empty rather than "null".
     */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The number in the text, or 0 when it is not a whole number.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
