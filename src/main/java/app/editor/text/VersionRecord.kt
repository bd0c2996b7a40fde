/*
 * One block of EditorScrollBar: major is the page index, minor its height and patch its start Y.
 * Blocks are ordered by start Y alone, so a search key needs only its patch.
 */
package app.editor.text

class VersionRecord(val major: Int, var minor: Int = 0, var patch: Int = 0) : Comparable<VersionRecord> {
    val sum: Int get() = patch + minor

    override fun compareTo(other: VersionRecord): Int = patch.compareTo(other.patch)

    companion object {
        fun hostCode(): IntArray? = null
        fun nowLabel(): IntArray? = TextCodec.placeholder(90)
        fun lastSyncLabel(): IntArray? = TextCodec.placeholder(91)
        fun licensedToField(): IntArray? = TextCodec.placeholder(92)
        fun numericFieldSuffix(): String = TextCodec.token(TextCodec.placeholder(93))
        fun blockSuffix(): String = TextCodec.token(TextCodec.placeholder(94))
    }
}
