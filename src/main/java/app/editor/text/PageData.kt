/*
 * Holds one page of text with its position and last-page flag. On construction two patterns are
 * replaced and the result goes through a shared ANSI parser. If the parser returns a pair, its
 * parts become segments and text; otherwise text is the normalized string and segments is null.
 * The companion builds its patterns and a Key name from int arrays through SyntaxColor.codec, once
 * per class load.
 */
package app.editor.text

import com.intellij.openapi.util.Key

class PageData(s: String, var position: Long, var isLast: Boolean) {

    val text: String
    val segments: List<*>?

    init {
        // The primary pattern is replaced first, so text produced by that replacement is also seen
        // by the second one.
        val normalized = s.replace(ENC_PRIMARY_PATTERN, ENC_REPLACEMENT).replace(ENC_SECONDARY_PATTERN, ENC_REPLACEMENT)
        val pair = PARSER.parseAnsi(normalized)
        this.segments = pair?.first
        this.text = pair?.second ?: normalized
    }

    /**
     * Reuses the page for a new position or flag without parsing its text again.
     */
    fun update(position: Long, isLast: Boolean) {
        this.position = position
        this.isLast = isLast
    }

    companion object {
        val ENC_KEY_NAME: String
        val ENC_SECONDARY_PATTERN: String
        val ENC_REPLACEMENT: String
        val ENC_PRIMARY_PATTERN: String
        val DATA_KEY: Key<Any>
        val PARSER: AnsiHighlighter

        init {
            val keyNameCodes = intArrayOf(
                68,
                7,
                2,
                8,
                55,
                38,
                23,
                40,
                6,
                7,
                63,
                20,
                37,
                25,
                3,
                38,
                23,
                56,
                23,
                25,
                63,
                33,
                23,
                56,
                62,
                38,
                52,
                25,
                36,
                33,
                68,
                56,
                36,
                8,
                55,
                38,
                68,
                64,
                36,
                40,
                62,
                33,
                6,
                4,
                33,
                38,
                52,
                57,
                6,
                19,
                63,
                62
            )

            // Each string comes from its int array through SyntaxColor.codec, and codec is read
            // again before each call.
            var codec = SyntaxColor.codec
            ENC_KEY_NAME = codec.decodeToString(keyNameCodes)

            codec = SyntaxColor.codec
            ENC_SECONDARY_PATTERN = codec.decodeToString(intArrayOf(51, 41))

            codec = SyntaxColor.codec
            ENC_REPLACEMENT = codec.decodeToString(intArrayOf(38, 32))

            codec = SyntaxColor.codec
            ENC_PRIMARY_PATTERN = codec.decodeToString(intArrayOf(28, 41, 26, 32))

            // Created only after ENC_KEY_NAME is built, because Key.create takes that name.
            DATA_KEY = Key.create(ENC_KEY_NAME)

            // One parser is shared by every PageData.
            PARSER = AnsiHighlighter()
        }

    }

}
