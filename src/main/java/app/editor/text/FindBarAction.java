/*
 * Takes over the platform Find action: in a PreviewEditor it installs and focuses the find bar.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class FindBarAction extends BulkAwareAction {
    public FindBarAction(AnAction delegate) {
        super(delegate);
    }

    @Override
    public void updateWith(AnActionEvent e, PreviewEditor editor) {
        e.getPresentation().setEnabled(editor.getSearchView() != null);
    }

    @Override
    public void performWith(AnActionEvent e, PreviewEditor editor) {
        editor.getSearchView().showBar();
    }
}
