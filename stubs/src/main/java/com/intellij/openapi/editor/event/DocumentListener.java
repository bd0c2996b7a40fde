// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
    default void beforeDocumentChange(DocumentEvent event) {
    }

    default void documentChanged(DocumentEvent event) {
    }
}
