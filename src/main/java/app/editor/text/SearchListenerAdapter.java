/*
 * ResultProvider that ignores its flag, project and file arguments and always returns the
 * controller's current search scope as the document; processItem does nothing with the matches it
 * receives.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class SearchListenerAdapter implements ResultProvider {
    final FindController controller;

    SearchListenerAdapter(FindController controller) {
        this.controller = controller;
    }

    @Override
    public SearchDocument createDocument(boolean open, Project project, VirtualFile virtualFile) {
        return controller.getDocument();
    }

    @Override
    public void processItem(FindMatch findMatch, Project project, VirtualFile virtualFile) {}
}
