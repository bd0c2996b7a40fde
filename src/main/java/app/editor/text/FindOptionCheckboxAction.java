/*
 * Exposes one on/off search option as a checkbox. The value is kept in this class's own field, and
 * the owning SearchView is told through refresh whenever a toggle changes it.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;
import com.intellij.openapi.project.DumbAware;

public class FindOptionCheckboxAction extends CheckboxAction implements DumbAware {
    private final SearchView owner;
    private boolean selected;

    public boolean getSelected() {
        return this.selected;
    }

    // Refreshes the owner only when the state actually changes.
    public void updateSelected(boolean state) {
        if (this.getSelected() != state) {
            // refresh runs before the field is assigned, so anything it reads through getSelected
            // still sees the previous state.
            this.owner.onQueryChanged();
        }

        this.selected = state;
    }

    public boolean isSelected(AnActionEvent e) {
        return this.getSelected();
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    public void setSelected(AnActionEvent e, boolean state) {
        // UI clicks go through updateSelected, so the change check and refresh apply to them as
        // well as to direct calls.
        this.updateSelected(state);
    }

    public FindOptionCheckboxAction(SearchView owner, String text) {
        super(text);
        this.owner = owner;
    }

    public final SearchView getOwner() {
        return this.owner;
    }
}
