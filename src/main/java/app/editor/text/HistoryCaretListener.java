/*
 * Relays caret moves to an EditorHistoryController by passing the controller and the CaretEvent to
 * its static forwardCaretChange hook. The listener keeps no state of its own.
 */
package app.editor.text;

import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;

public final class HistoryCaretListener implements CaretListener {
    final EditorHistoryController controller;

    HistoryCaretListener(EditorHistoryController controller) {
        this.controller = controller;
    }

    @Override
    public void caretPositionChanged(CaretEvent e) {

        EditorHistoryController.forwardCaretChange(this.controller, e);

    }
}
