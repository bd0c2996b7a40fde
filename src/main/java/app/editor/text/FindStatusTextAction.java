/*
 * Shows search status text in a header label, reading it from the SearchView model on each update
 * and hiding the label when there is nothing to show.
 */
package app.editor.text;

import com.intellij.find.editorHeaderActions.StatusTextAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JLabel;

public final class FindStatusTextAction extends StatusTextAction {
    private final SearchView model;

    public void update(AnActionEvent e) {
        // The model is cleared before its status text is read, so the text shown reflects the
        // state after the clear.
        this.model.expireStatus();
        String text = this.model.getStatusMessage();
        // The client property holds the custom component once the toolbar has created it. Before
        // that it is null and the update changes nothing.
        JLabel statusLabel = (JLabel)e.getPresentation().getClientProperty(CustomComponentAction.COMPONENT_KEY);
        if (statusLabel != null) {
            statusLabel.setText(text);
            // StringUtil.isNotEmpty is false for both null and empty text, so the label is hidden
            // in either case.
            statusLabel.setVisible(StringUtil.isNotEmpty(text));
        }

    }

    public FindStatusTextAction(SearchView model) {
        super();
        this.model = model;
    }

    public final SearchView getModel() {
        return this.model;
    }
}
