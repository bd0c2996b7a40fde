// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.SelectionListener;

public interface SelectionModel {
    int getSelectionStart();

    int getSelectionEnd();

    boolean hasSelection();

    /** Selects the range and puts the caret at its end. */
    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    void addSelectionListener(SelectionListener listener);
}
