/*
 * Describes a FileEditor that exposes its SearchDocument panel, page view, page index and count,
 * search view, history controller and underlying Editor.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

public interface PreviewEditor extends FileEditor {
    final static EditorKeys Keys = EditorKeys.INSTANCE;
    SearchDocument getPanel();
    EditorFileSource getPageView();
    int getPageIndex();
    int getPageCount();
    SearchView getSearchView();
    EditorHistoryController getController();
    /**
     * FileEditorOpener calls this before it opens and selects the file.
     */
    void setOpenRequest(FindMatch request);
    Editor getEditor();
    Project getProject();
    long getFileSize();
}
