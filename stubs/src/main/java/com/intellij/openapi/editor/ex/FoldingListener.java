// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.FoldRegion;

public interface FoldingListener {
    default void onFoldRegionStateChange(FoldRegion region) {
    }
}
