// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

/** A document range that follows edits; invalid once an edit removes it. */
public interface RangeMarker {
    int getStartOffset();

    int getEndOffset();

    boolean isValid();
}
