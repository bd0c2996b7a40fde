// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

/** A tab of a tool window. */
public interface Content {
    /** The disposer runs once, when the tab is removed. */
    void setDisposer(Disposable disposer);
}
