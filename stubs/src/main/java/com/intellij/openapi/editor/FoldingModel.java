// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

public interface FoldingModel {
    /** A new expanded region, or null when the range is empty or crosses an existing region. */
    FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText);

    void removeFoldRegion(FoldRegion region);

    /** Runs the changes, then shows their result once. */
    void runBatchFoldingOperation(Runnable operation);
}
