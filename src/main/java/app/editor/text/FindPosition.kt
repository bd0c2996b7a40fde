/*
 * A mutable position-and-count pair that compares by value, used for the start and end of find
 * matches.
 */
package app.editor.text

import java.util.Objects

class FindPosition(var position: Long = 0, var count: Int = 0) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is FindPosition && position == other.position && count == other.count
    }

    override fun hashCode(): Int = Objects.hash(position, count)
}
