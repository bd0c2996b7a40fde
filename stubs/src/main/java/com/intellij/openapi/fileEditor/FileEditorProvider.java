// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
    boolean accept(Project project, VirtualFile file);

    FileEditor createEditor(Project project, VirtualFile file);

    /** Id of the kind of editor, unique among the providers. */
    String getEditorTypeId();

    FileEditorPolicy getPolicy();

    default void disposeEditor(FileEditor editor) {
        Disposer.dispose(editor);
    }

    default void writeState(FileEditorState state, Project project, Element targetElement) {
    }

    default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) {
        return new FileEditorState() {
        };
    }
}
