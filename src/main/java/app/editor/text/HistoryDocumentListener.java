/*
 * Forwards every document change to an EditorHistoryController, which resets its highlights
 * through the static forwardResetHighlights hook. The event itself is not passed on.
 */
package app.editor.text;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

public final class HistoryDocumentListener implements DocumentListener {
    final EditorHistoryController controller;

    HistoryDocumentListener(EditorHistoryController controller) {
        this.controller = controller;
    }

    @Override
    public void documentChanged(DocumentEvent e) {

        EditorHistoryController.forwardResetHighlights(this.controller);

    }
}
