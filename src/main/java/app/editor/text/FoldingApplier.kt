/*
 * Shows ANSI colours in an ordinary editor: each escape sequence is folded away (collapsed) and each
 * SGR run gets a range highlighter. The scan runs off the event thread; folds and highlighters are
 * replaced on it.
 */
package app.editor.text

import com.intellij.execution.process.ConsoleHighlighter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Key
import java.awt.Color
import java.util.Collections

class FoldingApplier(private val project: Project) {
    private class Marks(val folds: List<FoldRegion>, val highlighters: List<RangeHighlighter>)
    private class Run(val start: Int, val end: Int, val attributes: TextAttributes)
    private class Scan(val stamp: Long, val escapes: List<IntArray>, val runs: List<Run>)

    private val pending: MutableSet<Editor> = Collections.synchronizedSet(HashSet())

    init {
        refreshColors()
    }

    fun highlightInBackground(editor: Editor) {
        val app = ApplicationManager.getApplication()
        app.executeOnPooledThread {
            val scan = app.runReadAction(Computable { if (editor.isDisposed) null else scan(editor) })
            if (scan != null) app.invokeLater { apply(editor, scan) }
        }
    }

    /** Called on document changes (inside the write action): highlighting is redone once afterwards. */
    fun refresh(editor: Editor) {
        if (!pending.add(editor)) return
        ApplicationManager.getApplication().invokeLater {
            pending.remove(editor)
            if (!editor.isDisposed && !project.isDisposed) highlightInBackground(editor)
        }
    }

    private fun scan(editor: Editor): Scan {
        val document = editor.document
        val text = document.charsSequence
        val escapes = ArrayList<IntArray>()
        val runs = ArrayList<Run>()
        AnsiHighlighter.scan(text, { start, end ->
            val last = escapes.lastOrNull()
            if (last != null && last[1] == start) last[1] = end else escapes.add(intArrayOf(start, end))
        }) { start, end, attributes ->
            if (attributes != null) runs.add(Run(start, end, attributes))
        }
        return Scan(document.modificationStamp, escapes, runs)
    }

    private fun apply(editor: Editor, scan: Scan) {
        // A scan of an older text is dropped: the edit that changed it has queued a newer one.
        if (editor.isDisposed || scan.stamp != editor.document.modificationStamp) return
        val folding = editor.foldingModel
        val markup = editor.markupModel
        val old = editor.getUserData(MARKS)
        old?.highlighters?.forEach { markup.removeHighlighter(it) }
        val folds = ArrayList<FoldRegion>()
        folding.runBatchFoldingOperation {
            old?.folds?.forEach { folding.removeFoldRegion(it) }
            for (escape in scan.escapes) {
                val region = folding.addFoldRegion(escape[0], escape[1], "") ?: continue
                region.isExpanded = false
                folds.add(region)
            }
        }
        val highlighters = scan.runs.map {
            markup.addRangeHighlighter(it.start, it.end, HighlighterLayer.SYNTAX, it.attributes, HighlighterTargetArea.EXACT_RANGE)
        }
        editor.putUserData(MARKS, Marks(folds, highlighters))
    }

    companion object {
        private val MARKS = Key.create<Marks>(FoldingApplier::class.java.name)

        private val KEYS = arrayOf(
            ConsoleHighlighter.BLACK, ConsoleHighlighter.RED, ConsoleHighlighter.GREEN, ConsoleHighlighter.YELLOW,
            ConsoleHighlighter.BLUE, ConsoleHighlighter.MAGENTA, ConsoleHighlighter.CYAN, ConsoleHighlighter.GRAY,
            ConsoleHighlighter.DARKGRAY, ConsoleHighlighter.RED_BRIGHT, ConsoleHighlighter.GREEN_BRIGHT,
            ConsoleHighlighter.YELLOW_BRIGHT, ConsoleHighlighter.BLUE_BRIGHT, ConsoleHighlighter.MAGENTA_BRIGHT,
            ConsoleHighlighter.CYAN_BRIGHT, ConsoleHighlighter.WHITE)

        private val DEFAULTS = arrayOf(
            Color(0, 0, 0), Color(205, 49, 49), Color(13, 188, 121), Color(229, 229, 16),
            Color(36, 114, 200), Color(188, 63, 188), Color(17, 168, 205), Color(229, 229, 229),
            Color(102, 102, 102), Color(241, 76, 76), Color(35, 209, 139), Color(245, 245, 67),
            Color(59, 142, 234), Color(214, 112, 214), Color(41, 184, 219), Color(255, 255, 255))

        /** The 16 ANSI colours in SGR order, shared by every editor and by AnsiHighlighter. */
        @Volatile
        var palette: Array<Color> = DEFAULTS
            private set

        /** Takes the console colours of the global scheme; a colour the scheme lacks is the standard one. */
        fun refreshColors() {
            val scheme = EditorColorsManager.getInstance().globalScheme
            palette = Array(KEYS.size) { scheme.getAttributes(KEYS[it])?.foregroundColor ?: DEFAULTS[it] }
        }
    }
}
