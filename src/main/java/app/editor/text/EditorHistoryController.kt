/*
 * The paged view. It keeps a window of a few consecutive pages in the in-memory document, loads the
 * neighbours of the shown pages through its DataStore and trims the far ones, and keeps the caret
 * and the selection as (page, offset in page) so they survive the window moving. The editor's own
 * vertical bar is replaced by a zero-size one, and an EditorScrollBar over all pages is laid over
 * the editor's right edge. Each page's ANSI colour segments and the find matches of the loaded
 * pages are shown as range highlighters.
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.concurrency.SequentialTaskExecutor
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JScrollBar

class EditorHistoryController(
    private val document: DocumentEx,
    source: SearchDocument?,
    private val project: Project,
    private val host: DataStore
) : UserDataHolder {

    /** True while the controller changes the document or the scroll position itself. */
    var ignoreEvents = true
        private set

    val editor: EditorEx = EditorFactory.getInstance().createViewer(document, project) as? EditorEx
        ?: throw IllegalStateException(nonEditorWarning)

    private val pages = DocumentUndoStack()
    private val scrollBar = EditorScrollBar(editor, this, source, project, pages)
    val overlay: JComponent get() = scrollBar
    val component: JComponent

    /** Page of the caret, kept while that page is not loaded. */
    var caretPage = 0L
        private set

    /** Caret offset inside the page caretPage. */
    var caretOffset = 0
        private set

    private val selection = SelectionRange()
    private val pending = HashSet<Long>()
    private var target = -1L
    private var targetAction: (() -> Unit)? = null
    private val segmentHighlighters = ArrayList<RangeHighlighter>()
    private val matchHighlighters = ArrayList<RangeHighlighter>()
    private var highlightOn = false
    private var highlightRun = 0
    private var updatingBar = false
    private var disposed = false
    private val executor = SequentialTaskExecutor.createSequentialApplicationPoolExecutor(executorName)

    init {
        val scrollPane = editor.scrollPane
        scrollPane.verticalScrollBar = ZeroSizeScrollBar(this)
        scrollBar.bindScrollBar()
        val root = editor.component
        component = if (root.layout is BorderLayout && scrollPane.parent === root) {
            root.remove(scrollPane)
            root.add(layered(scrollPane), BorderLayout.CENTER)
            root
        } else {
            LOG.warn(nonBorderLayoutMessage)
            layered(root)
        }
        editor.caretModel.addCaretListener(HistoryCaretListener(this))
        editor.selectionModel.addSelectionListener(SelectionChangeListener(this))
        document.addDocumentListener(HistoryDocumentListener(this))
        ignoreEvents = false
        scheduleUpdate()
    }

    private fun layered(content: JComponent): JComponent = FindLayeredPane(this, content).also {
        it.add(content, JLayeredPane.DEFAULT_LAYER)
        it.add(overlay, JLayeredPane.PALETTE_LAYER as Any)
    }

    override fun <T> getUserData(key: Key<T>): T? = editor.getUserData(key)

    override fun <T> putUserData(key: Key<T>, value: T?) = editor.putUserData(key, value)

    fun addCaretListener(listener: CaretListener) = editor.caretModel.addCaretListener(listener)

    fun repaintOverlay() {
        overlay.revalidate()
        overlay.repaint()
    }

    fun requestRebuild() = clearAndRefresh()

    /** Loads page and puts the caret at offset inside it. */
    fun setCaretPosition(page: Long, offset: Int) {
        caretPage = page
        caretOffset = offset
        selection.enabled = false
        showPage(page) { scrollTo(offsetOf(caretPage, caretOffset)) }
    }

    /** Loads the match's first page, selects the match and puts the caret at its end. */
    fun selectRange(match: FindMatch) {
        caretPage = match.end.position
        caretOffset = match.end.count
        selection.setRange(match.start, match.end)
        selection.enabled = true
        showPage(match.start.position) { scrollTo(offsetOf(match.start.position, match.start.count)) }
    }

    fun highlightMatch(match: FindMatch) = selectRange(match)

    fun setHighlightEnabled(on: Boolean) {
        highlightOn = on
        refreshHighlights()
    }

    /**
     * page is the file's last page after its length changed. Pages past it are dropped, its own
     * text is replaced, and pages that were last before are reloaded. When the file grew while the
     * view showed its end, the view follows to the new end.
     */
    fun resetToPage(page: PageData, grew: Boolean) {
        if (disposed) return
        val last = pages.lastCommand
        val follow = grew && last != null && last.isLast && atEnd()
        val stale = pages.commands.filter { it.isLast && it.position < page.position }.map { it.position }
        change({
            dropPast(page.position)
            pages.indexOf(page.position).let { if (it >= 0) replace(it, page) }
        }, null)
        stale.forEach { request(it) }
        if (pages.commandCount == 0) reload()
        if (!follow) return
        caretPage = page.position
        caretOffset = page.text.length
        selection.enabled = false
        val action = { scrollTo(offsetOf(caretPage, caretOffset)) }
        if (pages.indexOf(page.position) >= 0) {
            change(null, action)
        } else {
            target = page.position
            targetAction = action
            pageArrived(page.position, page)
        }
    }

    /** Drops the loaded text, which is stale after a charset change, and reloads the caret's page. */
    fun clearAndRefresh() {
        change({ dropPast(-1) }, null)
        reload()
    }

    fun scheduleUpdate() {
        ApplicationManager.getApplication().invokeLater { update() }
    }

    fun scrollToPage(page: Long) = showPage(page) { verticalBar.value = editor.offsetToXY(offsetOf(page, 0)).y }

    fun scrollToPage(page: Int) = scrollToPage(page.toLong())

    /** True when the window holds pages past the end; the correction is queued. */
    fun handleOutOfRange(): Boolean {
        val last = pages.lastCommand ?: return false
        if (last.position < host.count) return false
        scheduleUpdate()
        return true
    }

    fun onLayoutChanged() {
        if (disposed) return
        updateScrollBar()
        ensureNeighbours()
    }

    fun dispose() {
        disposed = true
        executor.shutdownNow()
        EditorFactory.getInstance().releaseEditor(editor)
    }

    private val verticalBar: JScrollBar get() = editor.scrollPane.verticalScrollBar

    private fun update() {
        if (disposed) return
        val count = host.count
        if (pages.commands.any { it.position >= count }) change({ dropPast(count - 1) }, null)
        if (pages.commandCount == 0) reload() else ensureNeighbours()
    }

    private fun reload() {
        val count = host.count
        if (count > 0) showPage(caretPage.coerceIn(0, count - 1)) { scrollTo(offsetOf(caretPage, caretOffset)) }
    }

    private fun request(page: Long) {
        if (page >= 0 && pending.add(page)) host.addCallback(page, ResultHandler(this, page))
    }

    /** Runs action once page is loaded, loading it first if it is not. */
    private fun showPage(page: Long, action: () -> Unit) {
        if (pages.indexOf(page) >= 0) {
            change(null, action)
            return
        }
        target = page
        targetAction = action
        request(page)
    }

    private fun pageArrived(id: Long, page: PageData?) {
        pending.remove(id)
        if (disposed) return
        val isTarget = id == target
        val action = if (isTarget) targetAction else null
        if (isTarget) {
            target = -1
            targetAction = null
        }
        if (page == null) {
            if (isTarget) LOG.warn(seekErrorPrefix + id + seekErrorSeparator + host.count)
            return
        }
        val index = pages.indexOf(page.position)
        val first = pages.firstCommand
        val last = pages.lastCommand
        when {
            index >= 0 -> change({ replace(index, page) }, action)
            first != null && page.position == first.position - 1 -> change({ insert(0, page) }, action, false)
            last != null && page.position == last.position + 1 -> change({ insert(pages.commandCount, page) }, action, true)
            isTarget || first == null -> change({ setOnly(page) }, action)
        }
    }

    /**
     * Applies edit to the document and the window, then runs action or keeps the top of the
     * viewport on the same page line, trims pages on the trimTop side, and puts back the caret
     * and the selection. The viewport is set again once more later, after an editor that scrolls
     * to its moved caret by itself has done so.
     */
    private fun change(edit: (() -> Unit)?, action: (() -> Unit)?, trimTop: Boolean? = null) {
        val anchor = anchor()
        ignoreEvents = true
        try {
            edit?.invoke()
            editor.scrollPane.validate()
            if (action != null) action() else restore(anchor)
            if (trimTop != null && pages.commandCount > MAX_PAGES) {
                val kept = anchor()
                val low = pages.commands[topIndex()].position
                val high = pages.commands[bottomIndex()].position
                trim(trimTop, low, high)
                editor.scrollPane.validate()
                restore(kept)
            }
            placeCaret()
        } finally {
            ignoreEvents = false
        }
        if (edit != null) {
            applySegments()
            project.messageBus.syncPublisher(EditorListener.topic).onEditorChanged(editor)
        }
        updateScrollBar()
        val kept = anchor()
        ApplicationManager.getApplication().invokeLater { if (!disposed) restore(kept) }
        ensureNeighbours()
    }

    private fun replace(index: Int, page: PageData) {
        val start = pages.startOffsetOf(index)
        val old = pages.commands[index].text
        if (old != page.text) document.replaceString(start, start + old.length, page.text)
        pages.commands[index] = page
    }

    private fun insert(index: Int, page: PageData) {
        document.insertString(pages.startOffsetOf(index), page.text)
        pages.commands.add(index, page)
    }

    private fun remove(index: Int) {
        val start = pages.startOffsetOf(index)
        document.deleteString(start, start + pages.commands[index].text.length)
        pages.commands.removeAt(index)
    }

    private fun setOnly(page: PageData) {
        document.setText(page.text)
        pages.commands.clear()
        pages.commands.add(page)
    }

    private fun dropPast(position: Long) {
        while (pages.commandCount > 0 && pages.lastCommand!!.position > position) remove(pages.commandCount - 1)
    }

    /**
     * Removes pages from one side while more than MAX_PAGES are loaded, keeping the visible pages
     * [low, high] and one neighbour on each side of them.
     */
    private fun trim(fromTop: Boolean, low: Long, high: Long) {
        while (pages.commandCount > MAX_PAGES) {
            if (fromTop && pages.firstCommand!!.position < low - 1) remove(0)
            else if (!fromTop && pages.lastCommand!!.position > high + 1) remove(pages.commandCount - 1)
            else break
        }
    }

    private fun anchor(): Pair<Long, Int>? {
        if (pages.commandCount == 0) return null
        val index = topIndex()
        return Pair(pages.commands[index].position, verticalBar.value - yOfPage(index))
    }

    private fun restore(anchor: Pair<Long, Int>?) {
        val index = if (anchor == null) -1 else pages.indexOf(anchor.first)
        if (index >= 0) verticalBar.value = yOfPage(index) + anchor!!.second
    }

    private fun yOfPage(index: Int): Int = editor.offsetToXY(pages.startOffsetOf(index)).y

    private fun indexAtY(y: Int): Int {
        var index = 0
        while (index + 1 < pages.commandCount && yOfPage(index + 1) <= y) index++
        return index
    }

    private fun topIndex(): Int = indexAtY(verticalBar.value)

    private fun bottomIndex(): Int = indexAtY(verticalBar.value + maxOf(verticalBar.visibleAmount - 1, 0))

    private fun atEnd(): Boolean = verticalBar.value + verticalBar.visibleAmount >= verticalBar.maximum

    private fun scrollTo(offset: Int) {
        if (offset < 0) return
        val y = editor.offsetToXY(offset).y
        val bar = verticalBar
        if (y < bar.value || y >= bar.value + bar.visibleAmount) bar.value = maxOf(0, y - bar.visibleAmount / 3)
    }

    /** The first offset of the top page that is not above the viewport. */
    private fun topOffset(): Int {
        if (pages.commandCount == 0) return 0
        val index = topIndex()
        var low = pages.startOffsetOf(index)
        var high = pages.startOffsetOf(index + 1)
        while (low < high) {
            val middle = (low + high) / 2
            if (editor.offsetToXY(middle).y < verticalBar.value) low = middle + 1 else high = middle
        }
        return low
    }

    /** Document offset of offset in page, or -1 when the page is not loaded. */
    private fun offsetOf(page: Long, offset: Int): Int {
        val index = pages.indexOf(page)
        if (index < 0) return -1
        return pages.startOffsetOf(index) + offset.coerceIn(0, pages.commands[index].text.length)
    }

    private fun indexAt(offset: Int): Int {
        var end = 0
        for (i in 0 until pages.commandCount) {
            end += pages.commands[i].text.length
            if (offset < end) return i
        }
        return pages.commandCount - 1
    }

    private fun positionAt(offset: Int): FindPosition {
        val index = indexAt(offset)
        return FindPosition(pages.commands[index].position, offset - pages.startOffsetOf(index))
    }

    /**
     * Puts the editor's caret at the caret's page and offset, or, while that page is not loaded,
     * at the top of the viewport, so that an editor scrolling to its caret stays where it is.
     */
    private fun placeCaret() {
        val caret = offsetOf(caretPage, caretOffset).let { if (it >= 0) it else topOffset() }
        if (caret != editor.caretModel.offset) editor.caretModel.moveToOffset(caret)
        val start = offsetOf(selection.start.position, selection.start.count)
        val end = offsetOf(selection.end.position, selection.end.count)
        val model = editor.selectionModel
        if (selection.enabled && start >= 0 && end >= 0) {
            if (model.selectionStart != start || model.selectionEnd != end) model.setSelection(start, end)
        } else if (model.hasSelection()) {
            model.removeSelection()
        }
    }

    /** Asks for the page before or after the window when the viewport or the caret reaches its end. */
    private fun ensureNeighbours() {
        val count = pages.commandCount
        if (count == 0 || disposed) return
        val caret = pages.indexOf(caretPage)
        if (topIndex() == 0 || caret == 0) request(pages.firstCommand!!.position - 1)
        if (bottomIndex() == count - 1 || caret == count - 1) {
            val next = pages.lastCommand!!.position + 1
            if (next < host.count) request(next)
        }
    }

    /** Gives the scroll bar the page at the top of the viewport and the page count. */
    private fun updateScrollBar() {
        if (updatingBar || pages.commandCount == 0) return
        updatingBar = true
        try {
            scrollBar.setValues(pages.commands[topIndex()].position.toInt(), 1, 0, host.count.toInt())
        } finally {
            updatingBar = false
        }
    }

    private fun applySegments() {
        val markup = editor.markupModel
        segmentHighlighters.forEach { markup.removeHighlighter(it) }
        segmentHighlighters.clear()
        var start = 0
        for (page in pages.commands) {
            for (segment in page.segments.orEmpty()) {
                if (segment !is AnsiHighlighter.Segment) continue
                segmentHighlighters.add(markup.addRangeHighlighter(start + segment.start, start + segment.end,
                    HighlighterLayer.SYNTAX, segment.attributes, HighlighterTargetArea.EXACT_RANGE))
            }
            start += page.text.length
        }
    }

    /** Searches the loaded pages off the event thread and shows the matches of the latest run. */
    private fun refreshHighlights() {
        val run = ++highlightRun
        matchHighlighters.forEach { editor.markupModel.removeHighlighter(it) }
        matchHighlighters.clear()
        if (!highlightOn || disposed) return
        val loaded = pages.commands.toList()
        executor.execute {
            val found = loaded.flatMap { host.getRelated(it).orEmpty() }
            ApplicationManager.getApplication().invokeLater { if (run == highlightRun && !disposed) showMatches(found) }
        }
    }

    private fun showMatches(found: List<*>) {
        for (match in found) {
            if (match !is FindMatch) continue
            val start = offsetOf(match.start.position, match.start.count)
            val end = offsetOf(match.end.position, match.end.count)
            if (start < 0 || end < start) continue
            matchHighlighters.add(editor.markupModel.addRangeHighlighter(start, end, HighlighterLayer.SELECTION - 1,
                MATCH_ATTRIBUTES, HighlighterTargetArea.EXACT_RANGE))
        }
    }

    companion object {
        private val LOG = Logger.getInstance(EditorHistoryController::class.java)
        private const val MAX_PAGES = 3
        private val MATCH_ATTRIBUTES = TextAttributes().apply { backgroundColor = Color.YELLOW }

        val nonEditorWarning: String = StringDecoder.decode(TextCodec.placeholder(910))
        val seekErrorPrefix: String = StringDecoder.decode(TextCodec.placeholder(911))
        val seekErrorSeparator: String = StringDecoder.decode(TextCodec.placeholder(912))
        val nonBorderLayoutMessage: String = StringDecoder.decode(TextCodec.placeholder(913))
        val executorName: String = StringDecoder.decode(TextCodec.placeholder(914))
        val syncErrorPrefix: String = StringDecoder.decode(TextCodec.placeholder(915))
        val syncErrorSeparator: String = StringDecoder.decode(TextCodec.placeholder(916))
        val syncErrorMiddle: String = StringDecoder.decode(TextCodec.placeholder(917))
        val syncErrorSuffix1: String = StringDecoder.decode(TextCodec.placeholder(918))
        val syncErrorSuffix2: String = StringDecoder.decode(TextCodec.placeholder(919))
        val viewportFailureMessage: String = StringDecoder.decode(TextCodec.placeholder(920))
        val caretWarnPrefix: String = StringDecoder.decode(TextCodec.placeholder(921))
        val caretWarnSeparator1: String = StringDecoder.decode(TextCodec.placeholder(922))
        val caretWarnSeparator2: String = StringDecoder.decode(TextCodec.placeholder(923))
        val caretWarnSuffix: String = StringDecoder.decode(TextCodec.placeholder(924))
        val pageMissingPrefix: String = StringDecoder.decode(TextCodec.placeholder(925))
        val pageMissingSuffix: String = StringDecoder.decode(TextCodec.placeholder(926))
        val offsetWarnPrefix: String = StringDecoder.decode(TextCodec.placeholder(927))
        val offsetWarnSeparator: String = StringDecoder.decode(TextCodec.placeholder(928))
        val offsetWarnNegative: String = StringDecoder.decode(TextCodec.placeholder(929))
        val offsetWarnLength: String = StringDecoder.decode(TextCodec.placeholder(930))
        val errorDialogKey: String = StringDecoder.decode(TextCodec.placeholder(931))
        val largeFileWarning: String = StringDecoder.decode(TextCodec.placeholder(932))

        @JvmStatic
        fun forwardCaretChange(controller: EditorHistoryController, e: CaretEvent) {
            if (controller.ignoreEvents || controller.pages.commandCount == 0) return
            val position = controller.positionAt(controller.editor.caretModel.offset)
            controller.caretPage = position.position
            controller.caretOffset = position.count
            controller.ensureNeighbours()
        }

        @JvmStatic
        fun forwardSelectionChange(controller: EditorHistoryController, e: SelectionEvent) {
            if (controller.ignoreEvents || controller.pages.commandCount == 0) return
            val model = controller.editor.selectionModel
            controller.selection.enabled = model.hasSelection()
            if (controller.selection.enabled) controller.selection.setRange(controller.positionAt(model.selectionStart), controller.positionAt(model.selectionEnd))
        }

        @JvmStatic
        fun forwardResetHighlights(controller: EditorHistoryController) {
            if (controller.highlightOn) controller.refreshHighlights()
        }

        /** Runs on the session's executor; requested is the page asked for, page is null when it failed. */
        @JvmStatic
        fun onPageLoaded(controller: EditorHistoryController, requested: Long, page: PageData?) {
            ApplicationManager.getApplication().invokeLater { controller.pageArrived(requested, page) }
        }
    }
}
