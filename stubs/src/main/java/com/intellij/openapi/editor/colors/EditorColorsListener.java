// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.colors;

public interface EditorColorsListener {
    void globalSchemeChange(EditorColorsScheme scheme);
}
