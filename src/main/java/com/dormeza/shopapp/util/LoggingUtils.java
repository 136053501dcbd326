/*
 * Debug, warning and error methods take a tag and message; their bodies are empty.
 */
package com.dormeza.shopapp.util;

public class LoggingUtils {
    public static void debug(String tag, String msg) {
    }

    public static void warning(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
