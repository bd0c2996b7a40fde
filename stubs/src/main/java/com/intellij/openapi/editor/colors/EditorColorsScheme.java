// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.awt.Color;

public interface EditorColorsScheme {
    Color getDefaultForeground();

    Color getDefaultBackground();

    /** The scheme's attributes for the key, or null when the scheme has none. */
    TextAttributes getAttributes(TextAttributesKey key);
}
