// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.markup;

/** Layers of highlighters; a higher layer paints over a lower one. */
public interface HighlighterLayer {
    int SYNTAX = 1000;
    int SELECTION = 6000;
}
