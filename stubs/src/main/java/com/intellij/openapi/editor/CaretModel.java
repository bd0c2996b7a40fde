// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    void addCaretListener(CaretListener listener);
}
