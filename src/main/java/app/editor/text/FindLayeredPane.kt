/*
 * Lays out a layered pane in which the controller's overlay is pinned to the right edge at its
 * preferred width and full height. Every other child fills the whole pane. The preferred size
 * comes from the content component alone.
 */
package app.editor.text

import com.intellij.ui.components.JBLayeredPane

import java.awt.Component
import java.awt.Dimension

internal class FindLayeredPane(val owner: EditorHistoryController, val content: Component) :
    JBLayeredPane() {
    override fun doLayout() {
        val bounds = bounds
        for (component in components) {
            if (component === owner.overlay) {
                val width = owner.overlay.getPreferredSize().width
                // A pane 800 wide and 600 high with an overlay preferring 200 gives bounds x 600,
                // y 0, 200 by 600.
                component.setBounds(bounds.width - width, 0, width, bounds.height)
            } else {
                component.setBounds(0, 0, bounds.width, bounds.height)
            }
        }
    }

    override fun getPreferredSize(): Dimension {
        // The overlay adds no width, so it is drawn over the content.
        return content.preferredSize
    }
}
