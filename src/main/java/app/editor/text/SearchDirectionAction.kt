/*
 * Find-bar button that lists all matches after (forward) or before the caret's page in a Find tab.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.project.DumbAware

/**
 * The parameter order is the reverse of NextPrevOccurrenceAction's, with the direction first and
 * the controller second.
 */
class SearchDirectionAction(private val forward: Boolean, private val controller: FindController) : AnAction(),
    DumbAware {
    init {
        templatePresentation.setText(EditorBundle.messagePointer(if (forward) belowKey else aboveKey))
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = controller.searchComponent.searchTextComponent.text.isNotEmpty()
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The caret's page is read when the action runs, not when the button is built.
        val page = controller.keys.currentPage
        // Forward passes the caret page as the start and -1 as the end, and backward passes -1 as
        // the start and the caret page as the end. SearchTask's range checks treat -1 as an open
        // bound and begin a backward scan at the end page, so the caret page falls inside the
        // range either way.
        if (forward) controller.findAllInRange(page, -1, true) else controller.findAllInRange(-1, page, false)
    }

    /**
     * update reads the find field's Swing text component, so it runs on the event dispatch thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    companion object {
        /**
         * These are message keys for EditorBundle.messagePointer, chosen by direction in init.
         */
        val belowKey: String = StringDecoder.decode(TextCodec.placeholder(722))
        val aboveKey: String = StringDecoder.decode(TextCodec.placeholder(723))
    }
}
