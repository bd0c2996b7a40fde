/*
 * Supplies the document a find-all panel searches and opens the results chosen in it.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface ResultProvider {
    SearchDocument createDocument(boolean open, Project project, VirtualFile file);
    void processItem(FindMatch match, Project project, VirtualFile file);
}
