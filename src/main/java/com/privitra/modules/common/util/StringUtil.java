/*
 * Static text helpers. isNullOrEmpty treats null and "" alike, and concat accepts null elements.
 */
package com.privitra.modules.common.util;

/**
 * Null-safe text helpers.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Joins the parts; a null part is written as "null".
     */
    public static String concat(String... parts) {
        // For example, concat("a", null, "b") gives "anullb"; with no parts the loop never runs.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
