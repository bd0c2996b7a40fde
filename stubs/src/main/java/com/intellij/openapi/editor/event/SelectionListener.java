// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

public interface SelectionListener {
    void selectionChanged(SelectionEvent e);
}
