// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;

/**
 * Compares by identity here; IntelliJ's class compares by editor and provider.
 */
public final class FileEditorWithProvider {
    private final FileEditor fileEditor;
    private final FileEditorProvider provider;

    public FileEditorWithProvider(FileEditor fileEditor, FileEditorProvider provider) {
        this.fileEditor = fileEditor;
        this.provider = provider;
    }

    public FileEditor getFileEditor() {
        return fileEditor;
    }

    public FileEditorProvider getProvider() {
        return provider;
    }
}
