/*
 * Calls ToggleEditorAction's companion refreshState on every caret position change this listener
 * is registered for.
 */
package app.editor.text;

import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;

public final class CaretMoveListener implements CaretListener {
    CaretMoveListener() {
    }

    public void caretPositionChanged(CaretEvent event) {
        ToggleEditorAction.companion.refreshState();
    }
}
