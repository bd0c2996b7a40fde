// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

public interface CaretListener {
    default void caretPositionChanged(CaretEvent event) {
    }
}
