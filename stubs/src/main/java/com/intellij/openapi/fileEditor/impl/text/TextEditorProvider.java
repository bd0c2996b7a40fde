// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

/** The default editor: an editable text editor over the file's document, for every text file. */
public class TextEditorProvider implements FileEditorProvider, DumbAware {
    /**
     * Has no validity or size check here; IntelliJ also turns away invalid files and files too
     * large to load.
     */
    public static boolean isTextFile(VirtualFile file) {
        return !file.isDirectory() && !file.getFileType().isBinary();
    }

    @Override
    public boolean accept(Project project, VirtualFile file) {
        return isTextFile(file);
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        Editor editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project);
        return new TextEditorImpl(editor, file);
    }

    @Override
    public String getEditorTypeId() {
        return "text-editor";
    }

    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.NONE;
    }

    private static final class TextEditorImpl extends UserDataHolderBase implements TextEditor {
        private final Editor editor;
        private final VirtualFile file;

        TextEditorImpl(Editor editor, VirtualFile file) {
            this.editor = editor;
            this.file = file;
        }

        @Override
        public Editor getEditor() {
            return editor;
        }

        @Override
        public VirtualFile getFile() {
            return file;
        }

        @Override
        public JComponent getComponent() {
            return editor.getComponent();
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            return editor.getContentComponent();
        }

        @Override
        public String getName() {
            return "Text";
        }

        /**
         * State is ignored in both directions here; IntelliJ's text editor saves and restores
         * caret and scroll position.
         */
        @Override
        public void setState(FileEditorState state) {
        }

        @Override
        public FileEditorState getState(FileEditorStateLevel level) {
            return new FileEditorState() {
            };
        }

        /**
         * Always false here; IntelliJ reports whether the file's document has unsaved changes.
         */
        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isValid() {
            return file.exists();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void dispose() {
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
