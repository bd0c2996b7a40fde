/*
 * Keeps a selection as an enabled flag plus two TextPosition objects that are created once and
 * then changed in place, either copied from another position or set from a time and offset pair.
 * A TextPosition is a FindPosition: time is its page position and offset its count.
 */
package app.editor.text

class SelectionRange {
    var enabled: Boolean = false
    // Start of the range
    val start: FindPosition = FindPosition(
        position = 0,
        count = 0
    )
    // End of the range
    val end: FindPosition = FindPosition(
        position = 0,
        count = 0
    )

    fun setStart(startPosition: FindPosition?) {
        // The non-null assertion throws on a null argument, so setRange with a null start fails
        // before the end is changed.
        start.copyFrom(startPosition!!)
    }

    fun setStart(startTime: Long, startOffset: Int) {
        start.setTimeAndOffset(startTime, startOffset)
    }

    fun setRange(
        startPosition: FindPosition?,
        endPosition: FindPosition?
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

    fun setEnd(endPosition: FindPosition?) {
        end.copyFrom(endPosition!!)
    }

    fun setEnd(endTime: Long, endOffset: Int) {
        end.setTimeAndOffset(endTime, endOffset)
    }
}

private fun FindPosition.copyFrom(other: FindPosition) {
    position = other.position
    count = other.count
}

private fun FindPosition.setTimeAndOffset(time: Long, offset: Int) {
    position = time
    count = offset
}
