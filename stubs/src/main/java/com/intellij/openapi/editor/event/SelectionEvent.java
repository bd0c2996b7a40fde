// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import java.util.EventObject;

public class SelectionEvent extends EventObject {
    public SelectionEvent(Editor editor) {
        super(editor);
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }
}
