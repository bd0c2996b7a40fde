/*
 * Find-bar button that steps to the next or previous match.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.project.DumbAware

/**
 * One instance serves each direction: forward selects the nextKey label and steps forward,
 * otherwise prevKey and backward. The button only hands the step to the controller.
 */
class NextPrevOccurrenceAction(private val controller: FindController, private val forward: Boolean) : AnAction(),
    DumbAware {
    init {
        // The label is set once on the template presentation, so update never has to set the text
        // again.
        templatePresentation.setText(EditorBundle.messagePointer(if (forward) nextKey else prevKey))
    }

    override fun update(e: AnActionEvent) {
        // The button is enabled only while the find field holds text. An empty query gives
        // stepping nothing to look for.
        e.presentation.isEnabled = controller.searchComponent.searchTextComponent.text.isNotEmpty()
    }

    override fun actionPerformed(e: AnActionEvent) {
        controller.stepToMatch(forward)
    }

    /**
     * update reads a Swing text component, so it runs on the event dispatch thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    companion object {
        /**
         * These are message keys resolved through EditorBundle.messagePointer, not the shown text
         * itself.
         */
        val nextKey: String = StringDecoder.decode(TextCodec.placeholder(720))
        val prevKey: String = StringDecoder.decode(TextCodec.placeholder(721))
    }
}
