// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.colors;

/** Names an entry of a colour scheme. */
public final class TextAttributesKey {
    private final String externalName;

    private TextAttributesKey(String externalName) {
        this.externalName = externalName;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName) {
        return new TextAttributesKey(externalName);
    }

    @Override
    public String toString() {
        return externalName;
    }
}
