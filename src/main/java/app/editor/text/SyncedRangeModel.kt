/*
 * Range model of the editor's own, hidden vertical bar. Every change made by the viewport (a
 * scroll or a new document height) is passed to the controller, except those it makes itself.
 */
package app.editor.text

import javax.swing.DefaultBoundedRangeModel

class SyncedRangeModel(private val controller: EditorHistoryController) : DefaultBoundedRangeModel() {
    override fun fireStateChanged() {
        super.fireStateChanged()
        if (!controller.ignoreEvents) controller.onLayoutChanged()
    }
}
