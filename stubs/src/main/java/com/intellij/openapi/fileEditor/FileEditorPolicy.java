// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    NONE,
    /** The default text editor is not shown with this provider's editor. */
    HIDE_DEFAULT_EDITOR
}
