/*
 * Takes over the platform FindNext or FindPrevious action: in a PreviewEditor it steps to the next
 * or previous match.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class FindStepAction extends BulkAwareAction {
    private final boolean forward;

    public FindStepAction(AnAction delegate, boolean forward) {
        super(delegate);
        this.forward = forward;
    }

    @Override
    public void updateWith(AnActionEvent e, PreviewEditor editor) {
        e.getPresentation().setEnabled(editor.getSearchView() != null);
    }

    @Override
    public void performWith(AnActionEvent e, PreviewEditor editor) {
        editor.getSearchView().stepToMatch(forward);
    }
}
