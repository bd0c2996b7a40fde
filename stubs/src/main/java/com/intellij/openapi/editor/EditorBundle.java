// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import java.util.function.Supplier;

/** The stand-in holds no texts: every message is its key. */
public final class EditorBundle {
    private EditorBundle() {
    }

    public static String message(String key, Object... params) {
        return key;
    }

    public static Supplier<String> messagePointer(String key, Object... params) {
        return () -> message(key, params);
    }
}
