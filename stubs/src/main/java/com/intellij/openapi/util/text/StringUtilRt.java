// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util.text;

public final class StringUtilRt {
    private StringUtilRt() {
    }

    public static long parseLong(String string, long defaultValue) {
        try {
            return string == null ? defaultValue : Long.parseLong(string);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String string, int defaultValue) {
        try {
            return string == null ? defaultValue : Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
