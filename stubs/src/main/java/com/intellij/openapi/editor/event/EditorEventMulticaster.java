// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;

/** Listeners that hear every editor. */
public interface EditorEventMulticaster {
    void addCaretListener(CaretListener listener, Disposable parentDisposable);
}
