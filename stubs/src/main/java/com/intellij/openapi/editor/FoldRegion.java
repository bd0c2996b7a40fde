// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

/** A range that the editor shows as its placeholder text while collapsed. */
public interface FoldRegion extends RangeMarker {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    String getPlaceholderText();
}
