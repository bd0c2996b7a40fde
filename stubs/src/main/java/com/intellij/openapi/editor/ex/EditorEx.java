// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import javax.swing.JScrollPane;

public interface EditorEx extends Editor {
    JScrollPane getScrollPane();

    @Override
    FoldingModelEx getFoldingModel();
}
