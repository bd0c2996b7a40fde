/*
 * Drives a find-option checkbox whose state follows the owning FindController. It greys out while
 * regex search is on and hides during multiline search. In either case its shown selection is
 * forced off after the base checkbox update runs.
 */
package app.editor.text

import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Toggleable

internal class FindOptionAction(private val ctl: FindController, text: String?) :
    FindOptionCheckboxAction(ctl, text) {
    override fun update(e: AnActionEvent) {
        val regex = ctl.regexToggle
        // Enabled only while the regex toggle exists and is off
        val noRegex = regex != null && !regex.isSelected(e)
        val component: SearchReplaceComponent? = ctl.searchComponent
        // A missing search component counts as single-line, so the option stays visible.
        val noMulti = component == null || !component.isMultiline
        e.presentation.isEnabled = noRegex
        e.presentation.isVisible = noMulti
        // The shown selection is the stored selection AND-ed with both conditions. For example, a
        // stored true with regex on gives false, while the stored state itself is not changed
        // here.
        super.update(e)
        Toggleable.setSelected(e.presentation, isSelected(e) && noRegex && noMulti)
    }

    /**
     * Update runs on the event dispatch thread, where the toggles and the search component are
     * read.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
