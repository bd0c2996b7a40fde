/*
 * Holds one find result: start and end positions, the text around the match and the file name. It
 * has value equality and a formatted text form.
 */
package app.editor.text

import java.util.Objects

class FindMatch(
    position: Long,
    count: Int,
    endPosition: Long,
    endCount: Int,
    beforeText: String?,
    afterText: String?,
    fileName: String?
) {
    val start: FindPosition = FindPosition(position, count)
    val end: FindPosition = FindPosition(endPosition, endCount)
    /**
     * Null texts and a null file name become empty strings, so equals and toString never see null.
     */
    val before: String = beforeText ?: ""
    val after: String = afterText ?: ""
    val fileName: String = fileName ?: ""
    val location: FindPosition get() = start

    /**
     * The pattern receives seven arguments in this order: start position and count, end position
     * and count, before text, after text, file name.
     */
    override fun toString(): String {
        return String.format(
            format,
            start.position, start.count, end.position, end.count,
            before, after, fileName
        )
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is FindMatch && start == other.start &&
                end == other.end && before == other.before && after == other.after &&
                fileName == other.fileName
    }

    override fun hashCode(): Int = Objects.hash(start, end, before, after, fileName)

    companion object {
        /**
         * The pattern comes from StringDecoder applied to this integer table, once, when the
         * companion is initialized.
         */
        private val format = StringDecoder.decode(
            intArrayOf(
                2, 64, 26, 62, 63, 57, 2, 20, 28, 62,
                2, 57, 3, 59, 36, 64, 58, 62, 2, 57,
                39, 20, 9, 62, 6, 57, 42, 65, 3, 2,
                36, 64, 37, 36, 52, 4, 2, 49, 56, 9,
                42, 62, 52, 20, 6, 66, 3, 5, 37, 19,
                6, 36, 6, 25, 37, 33, 36, 9, 21, 62,
                56, 20, 39, 66, 42, 5, 72, 64, 23, 19,
                6, 20, 63, 8, 6, 9, 33, 62, 6, 20,
                62, 66
            )
        )
    }
}
