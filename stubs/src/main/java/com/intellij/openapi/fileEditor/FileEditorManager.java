// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManager {
    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    /** The editor shown for the file, or null when it is not open. */
    public abstract FileEditor getSelectedEditor(VirtualFile file);

    /** The editor shown in the selected tab, or null. */
    public abstract FileEditor getSelectedEditor();

    /** The file's editors; empty when it is not open. */
    public abstract FileEditor[] getEditors(VirtualFile file);

    public abstract FileEditor[] getAllEditors();

    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        return openFile(file, focusEditor, false);
    }

    /** The file of the selected tab (none or one). */
    public abstract VirtualFile[] getSelectedFiles();

    /** Opens the file (or shows it when open) and returns its editors. */
    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen);

    /** Shows the file's editor whose provider has the given editor type id. */
    public abstract void setSelectedEditor(VirtualFile file, String fileEditorProviderId);

    public abstract void closeFile(VirtualFile file);
}
