/*
 * Creates a HistoryPanel for a project file from the given text.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorProvider {
    HistoryPanel createEditor(Project project, VirtualFile file, String text);
}
