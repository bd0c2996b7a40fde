/*
 * Sends every caret move in the owning editor to its presenter, which must exist when an event
 * arrives.
 */
package app.editor.text

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener

class CaretMovementListener(
    private val owner: TextFileEditor
) : CaretListener {

    override fun caretPositionChanged(event: CaretEvent) {
        val presenter = getPresenterOf(owner)!!
        presenter.onCaretChanged(event)
    }
}
