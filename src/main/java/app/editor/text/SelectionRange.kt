/*
 * Keeps a selection as an enabled flag plus two TextPosition objects that are created once and
 * then changed in place, either copied from another position or set from a time and offset pair.
 */
package app.editor.text

class SelectionRange {
    var enabled: Boolean = false
    // Start of the range
    val start: TextPosition = TextPosition(
        time = 0,
        offset = 0
    )
    // End of the range
    val end: TextPosition = TextPosition(
        time = 0,
        offset = 0
    )

    fun setStart(startPosition: TextPosition?) {
        // The non-null assertion throws on a null argument, so setRange with a null start fails
        // before the end is changed.
        start.copyFrom(startPosition!!)
    }

    fun setStart(startTime: Long, startOffset: Int) {
        start.setTimeAndOffset(startTime, startOffset)
    }

    fun setRange(
        startPosition: TextPosition?,
        endPosition: TextPosition?
    ) {
        setStart(startPosition)
        setEnd(endPosition)
    }

    fun setRange(
        startTime: Long,
        startOffset: Int,
        endTime: Long,
        endOffset: Int
    ) {
        setStart(startTime, startOffset)
        setEnd(endTime, endOffset)
    }

    fun setEnd(endPosition: TextPosition?) {
        end.copyFrom(endPosition!!)
    }

    fun setEnd(endTime: Long, endOffset: Int) {
        end.setTimeAndOffset(endTime, endOffset)
    }
}
