/*
 * Removes ANSI CSI sequences from text and turns the SGR runs between them into styled segments.
 */
package app.editor.text

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class AnsiHighlighter {

    /** A styled run [start, end) of the stripped text. */
    class Segment(val start: Int, val end: Int, val attributes: TextAttributes)

    /** Returns the styled runs and the text without escape sequences, or null when the text has no ESC [. */
    fun parseAnsi(text: String): Pair<List<Segment>, String>? {
        if (!text.contains(CSI)) return null
        val stripped = StringBuilder(text.length)
        val segments = ArrayList<Segment>()
        scan(text, { _, _ -> }) { start, end, attributes ->
            val from = stripped.length
            stripped.append(text, start, end)
            if (attributes != null) segments.add(Segment(from, stripped.length, attributes))
        }
        return Pair(segments, stripped.toString())
    }

    /** Parses the bundled code table: every run of digits becomes one value. */
    object CodeTable {
        fun parseAnsi(content: String): IntArray =
            content.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toInt() }.toIntArray()
    }

    /** SGR state: colours and the font flags, turned into attributes through the appliers. */
    internal class SgrState {
        var foreground: Color? = null
        var background: Color? = null
        var bold = false
        var italic = false
        var underline = false

        fun apply(params: String) {
            val codes = if (params.isEmpty()) listOf(0) else params.split(';').map { it.toIntOrNull() ?: 0 }
            var i = 0
            while (i < codes.size) {
                when (val code = codes[i]) {
                    0 -> { foreground = null; background = null; bold = false; italic = false; underline = false }
                    1 -> bold = true
                    22 -> bold = false
                    3 -> italic = true
                    23 -> italic = false
                    4 -> underline = true
                    24 -> underline = false
                    in 30..37 -> foreground = palette()[code - 30]
                    in 90..97 -> foreground = palette()[code - 90 + 8]
                    in 40..47 -> background = palette()[code - 40]
                    in 100..107 -> background = palette()[code - 100 + 8]
                    39 -> foreground = null
                    49 -> background = null
                    38, 48 -> {
                        var color: Color? = null
                        when (codes.getOrNull(i + 1)) {
                            5 -> { codes.getOrNull(i + 2)?.let { color = color256(it) }; i += 2 }
                            2 -> {
                                if (i + 4 < codes.size) color = Color(channel(codes[i + 2]), channel(codes[i + 3]), channel(codes[i + 4]))
                                i += 4
                            }
                            else -> i += 1
                        }
                        if (color != null) { if (code == 38) foreground = color else background = color }
                    }
                }
                i++
            }
        }

        /** Attributes of the current style, or null when nothing is set. */
        fun attributes(): TextAttributes? {
            if (foreground == null && background == null && !bold && !italic && !underline) return null
            val appliers = ArrayList<TextAttributesApplier>()
            foreground?.let { appliers.add(ForegroundAttributeApplier().apply { setForeground(it) }) }
            background?.let { appliers.add(BackgroundAttributeApplier().apply { setBackground(it) }) }
            if (bold) appliers.add(BoldStyle())
            if (italic) appliers.add(ItalicStyle())
            // Underline last: it reads the bold bit and the foreground.
            if (underline) appliers.add(UnderlineStyle())
            val attributes = TextAttributes()
            appliers.forEach { it.applyAttributes(attributes) }
            return attributes
        }

        private fun channel(v: Int) = v.coerceIn(0, 255)

        private fun palette() = FoldingApplier.palette

        private fun color256(n: Int): Color? = when (n) {
            in 0..15 -> palette()[n]
            in 16..231 -> {
                val i = n - 16
                Color(LEVELS[i / 36], LEVELS[i / 6 % 6], LEVELS[i % 6])
            }
            in 232..255 -> (8 + 10 * (n - 232)).let { Color(it, it, it) }
            else -> null
        }
    }

    companion object {
        const val CSI = "\u001B["
        private val LEVELS = intArrayOf(0, 95, 135, 175, 215, 255)

        @JvmField
        val ANSI_STYLE_HOLDER = CodeTable

        /**
         * Walks [text]: [escape] gets each CSI sequence, [run] each piece of text between them with the
         * attributes in force there (null when unstyled). Offsets are those of [text].
         */
        internal fun scan(text: CharSequence, escape: (Int, Int) -> Unit, run: (Int, Int, TextAttributes?) -> Unit) {
            val state = SgrState()
            var textStart = 0
            var from = 0
            while (true) {
                val esc = text.indexOf(CSI, from)
                val textEnd = if (esc < 0) text.length else esc
                if (textEnd > textStart) run(textStart, textEnd, state.attributes())
                if (esc < 0) return
                var j = esc + 2
                while (j < text.length && text[j] in '\u0020'..'\u003F') j++
                val end = if (j < text.length && text[j] in '\u0040'..'\u007E') {
                    if (text[j] == 'm') state.apply(text.substring(esc + 2, j))
                    j + 1
                } else j
                escape(esc, end)
                textStart = end
                from = end
            }
        }
    }
}
