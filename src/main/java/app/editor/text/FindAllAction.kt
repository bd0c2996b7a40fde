/*
 * Find-bar button that lists the matches of the whole file in a Find tab.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.project.DumbAware

class FindAllAction(private val controller: FindController) : AnAction(), DumbAware {
    init {
        // The label is a pointer into EditorBundle under the decoded textKey, so the text is
        // looked up in the bundle rather than fixed here.
        templatePresentation.setText(EditorBundle.messagePointer(textKey))
    }

    override fun update(e: AnActionEvent) {
        // Enabled only while the find field holds text. Update runs on the event thread (see
        // getActionUpdateThread), where reading the Swing text component is allowed.
        e.presentation.isEnabled = controller.searchComponent.searchTextComponent.text.isNotEmpty()
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Every click passes the same arguments: -1 for both range ends and true.
        controller.findAllInRange(-1, -1, true)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    companion object {
        val textKey: String = StringDecoder.decode(TextCodec.placeholder(724))
    }
}
