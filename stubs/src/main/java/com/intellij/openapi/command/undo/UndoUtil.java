// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;

/** The stand-in's editors keep no undo history; a document is only marked as one whose edits must not be undone. */
public final class UndoUtil {
    private static final Key<Boolean> UNDO_DISABLED = Key.create("undoDisabled");

    private UndoUtil() {
    }

    public static void disableUndoFor(Document document) {
        document.putUserData(UNDO_DISABLED, Boolean.TRUE);
    }

    public static boolean isUndoDisabledFor(Document document) {
        return Boolean.TRUE.equals(document.getUserData(UNDO_DISABLED));
    }
}
