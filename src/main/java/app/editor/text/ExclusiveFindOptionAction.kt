/*
 * A find-option checkbox that keeps its own checked flag instead of reading a toggle. Whenever it
 * is turned on, it clears the partner controller's whole-word toggle.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionUpdateThread

internal class ExclusiveFindOptionAction(
    private val ctl: FindController,
    val partner: FindController,
    text: String?
) :
    FindOptionCheckboxAction(ctl, text) {
    private var checked = false
    override fun getSelected(): Boolean = checked

    /**
     * Clearing the partner happens only on selection, and only when the owner has a whole-word
     * toggle. Deselecting leaves the partner untouched.
     */
    override fun updateSelected(selected: Boolean) {
        super.updateSelected(selected)
        checked = selected
        if (selected && ctl.wholeWordToggle != null) {
            partner.wholeWordToggle!!.updateSelected(false)
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
