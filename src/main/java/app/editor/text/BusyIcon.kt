/*
 * Spinner that is shown and animated only while the owner's current task exists, is unfinished and
 * has no cancel request; otherwise it hides and pauses.
 */
package app.editor.text

import com.intellij.util.ui.AsyncProcessIcon

class BusyIcon(private val owner: HistoryPanel) : AsyncProcessIcon("") {

    fun refreshVisibility() {
        val visible = owner.currentTask != null && !owner.currentTask!!.isFinished() && !owner.currentTask!!.isCancelRequested()

        isVisible = visible

        if (visible) {
            resume()
        } else {
            suspend()
        }
    }
}
