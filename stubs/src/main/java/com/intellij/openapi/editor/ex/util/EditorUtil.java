// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.Disposer;

public final class EditorUtil {
    private EditorUtil() {
    }

    /** Disposes disposable when the editor is released, or at once if it already is. */
    public static void disposeWithEditor(Editor editor, Disposable disposable) {
        if (editor.isDisposed()) {
            Disposer.dispose(disposable);
        } else {
            Disposer.register(((EditorImpl) editor).getDisposable(), disposable);
        }
    }
}
