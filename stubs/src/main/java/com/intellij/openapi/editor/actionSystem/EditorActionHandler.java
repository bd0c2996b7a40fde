// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/** What an editor action does in an editor; see EditorActionManager. */
public abstract class EditorActionHandler {
    protected EditorActionHandler() {
    }

    public final void execute(Editor editor, Caret caret, DataContext dataContext) {
        doExecute(editor, caret, dataContext);
    }

    public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
        return isEnabledForCaret(editor, caret, dataContext);
    }

    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    }

    protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        return true;
    }
}
