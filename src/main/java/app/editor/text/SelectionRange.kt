/*
 * Keeps a selection as an enabled flag plus two FindPosition objects that are created once and
 * then changed in place, either copied from another position or set from a page and offset pair.
 * The page is a FindPosition's position and the offset its count.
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

    fun setStart(startPage: Long, startOffset: Int) {
        start.setPageAndOffset(startPage, startOffset)
    }

    fun setRange(
        startPosition: FindPosition?,
        endPosition: FindPosition?
    ) {
        setStart(startPosition)
        setEnd(endPosition)
    }

    fun setRange(
        startPage: Long,
        startOffset: Int,
        endPage: Long,
        endOffset: Int
    ) {
        setStart(startPage, startOffset)
        setEnd(endPage, endOffset)
    }

    fun setEnd(endPosition: FindPosition?) {
        end.copyFrom(endPosition!!)
    }

    fun setEnd(endPage: Long, endOffset: Int) {
        end.setPageAndOffset(endPage, endOffset)
    }
}

private fun FindPosition.copyFrom(other: FindPosition) {
    position = other.position
    count = other.count
}

private fun FindPosition.setPageAndOffset(page: Long, offset: Int) {
    position = page
    count = offset
}
