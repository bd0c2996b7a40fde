/*
 * Wraps an editor action handler through ToggleableEditorAction, reporting false as its default
 * enabled state and passing nextHandler to the base class.
 */
package app.editor.text;

import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

public final class BulkDisabledHandler extends ToggleableEditorAction {
    @Override
    public boolean isDefaultEnabled() {
        return false;
    }

    public BulkDisabledHandler(EditorActionHandler nextHandler) {
        super(nextHandler);
    }
}
