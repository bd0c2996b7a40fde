// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.execution.process;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** Scheme keys of the 16 console (ANSI) colours. */
public final class ConsoleHighlighter {
    public static final TextAttributesKey BLACK = key("BLACK");
    public static final TextAttributesKey RED = key("RED");
    public static final TextAttributesKey GREEN = key("GREEN");
    public static final TextAttributesKey YELLOW = key("YELLOW");
    public static final TextAttributesKey BLUE = key("BLUE");
    public static final TextAttributesKey MAGENTA = key("MAGENTA");
    public static final TextAttributesKey CYAN = key("CYAN");
    public static final TextAttributesKey GRAY = key("GRAY");
    public static final TextAttributesKey DARKGRAY = key("DARKGRAY");
    public static final TextAttributesKey RED_BRIGHT = key("RED_BRIGHT");
    public static final TextAttributesKey GREEN_BRIGHT = key("GREEN_BRIGHT");
    public static final TextAttributesKey YELLOW_BRIGHT = key("YELLOW_BRIGHT");
    public static final TextAttributesKey BLUE_BRIGHT = key("BLUE_BRIGHT");
    public static final TextAttributesKey MAGENTA_BRIGHT = key("MAGENTA_BRIGHT");
    public static final TextAttributesKey CYAN_BRIGHT = key("CYAN_BRIGHT");
    public static final TextAttributesKey WHITE = key("WHITE");

    private ConsoleHighlighter() {
    }

    private static TextAttributesKey key(String colour) {
        return TextAttributesKey.createTextAttributesKey("CONSOLE_" + colour + "_OUTPUT");
    }
}
