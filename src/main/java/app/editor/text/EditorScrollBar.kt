/*
 * Drives a virtual vertical scroll bar over a document that is only partly loaded into the editor.
 * Every unit of the document gets a block with an estimated start and height, and loaded units are
 * remeasured from editor pixel coordinates, so the bar's value is a Y position in that block
 * space. Swing calls setValues and editor changes call onEditorChanged; both map the editor's own
 * bar into block space. applyScrollPosition maps a user position back, asking loader to load
 * another unit or retrying later through invokeLater. bindScrollBar must run before block mode,
 * which dereferences verticalBar.
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollBar
import java.util.Collections
import javax.swing.JScrollBar

/**
 * Virtual scroll bar: maps the scroll position to a list of blocks with estimated heights.
 */
class EditorScrollBar(
    private val editor: EditorEx,
    private val loader: EditorHistoryController,
    private val source: SearchDocument?,
    project: Project,
    private val pages: DocumentUndoStack
) : JBScrollBar(), EditorListener {

    /**
     * The editor's own scroll bar, set by bindScrollBar; its value is an offset inside the loaded
     * range.
     */
    private var verticalBar: JScrollBar? = null

    /**
     * One record per document unit: major is its unit index, patch its start Y and minor its
     * height, and the code uses sum as where the next block starts. patch must increase along the
     * list for findBlockAt's binary search to work.
     */
    private val blocks = ArrayList<VersionRecord>()

    /**
     * Index from which block starts are stale and must be recomputed by relayoutFrom; -1 means
     * none.
     */
    private var dirtyFrom = -1

    /**
     * Checked by syncIfCurrent, so a retry queued under an older id does nothing.
     */
    private var requestId = 0L

    /**
     * Set when the user scrolled into a block other than lastIndex; the next setValues then places
     * the editor bar instead of copying from it.
     */
    private var resyncPending = false

    /**
     * Value last stored by applyBlockOffset, compared with the found block's major to detect a
     * change of block.
     */
    private var lastIndex = 0

    /**
     * Reused for every search; findBlockAt sets only its patch.
     */
    private val searchKey = VersionRecord(-1)

    init {
        MouseDragHandler(this).also { addMouseListener(it); addMouseMotionListener(it) }
        isOpaque = true
        // Any failure while subscribing or building the first blocks is swallowed, so construction
        // always completes. The connection is parented to a disposable released with the editor.
        try {
            val parent = Disposer.newDisposable()
            EditorUtil.disposeWithEditor(editor, parent)
            val connection = project.messageBus.connect(parent)
            connection.subscribe(EditorListener.topic, this)
            if (!isPlainMode()) rebuildBlocks()
        } catch (_: Throwable) {
        }
    }

    fun bindScrollBar() {
        verticalBar = editor.scrollPane.verticalScrollBar
    }

    /**
     * Moves the view to this bar's value, or to fraction of its range when fraction is
     * non-negative. The cases are tried in order, and those that cannot act yet queue a retry
     * under reqId.
     */
    fun applyScrollPosition(reqId: Long, fraction: Double = -1.0) {
        if (source?.isClosed == true) return
        val pageCount = documentSize().toInt()
        val lastPage = pages.lastCommand?.position
        when {
            loader.ignoreEvents -> scheduleSync(reqId)

            lastPage != null && lastPage > pageCount -> {
                loader.scheduleUpdate()
                scheduleSync(reqId)
            }

            pageCount == 0 -> {}

            isPlainMode() -> {
                if (value >= pageCount) {
                    loader.scheduleUpdate()
                    scheduleSync(reqId)
                } else {
                    if (fraction >= 0) {
                        val targetValue = (fraction * (maximum - minimum) + minimum).toLong()
                        loader.scrollToPage(targetValue)
                    } else {
                        loader.scrollToPage(value)
                    }
                }
            }

            pages.firstCommand == null -> {
                loader.scheduleUpdate()
                scheduleSync(reqId)
            }
            else -> {
                ensureBlocks(pageCount)
                // Stale starts are recomputed first so that findBlockAt searches current offsets.
                if (dirtyFrom != -1) {
                    relayoutFrom(dirtyFrom)
                    dirtyFrom = -1
                }
                val block = findBlockAt()
                // A different block must be loaded before the editor can show it; resyncPending
                // lets the setValues that follows place the editor bar.
                if (block.major != lastIndex) {
                    resyncPending = true
                    loader.scrollToPage(block.major)
                } else {
                    scrollToFraction(fraction)
                }
            }
        }
    }

    /**
     * The fraction is captured now, so the retry restores the same relative place even if the
     * range has changed by then.
     */
    private fun scheduleSync(reqId: Long) {
        val currentFraction = value.toDouble() / (maximum - minimum)
        ApplicationManager.getApplication().invokeLater { syncIfCurrent(reqId, this, currentFraction) }
    }

    /**
     * In block mode this ignores the offered values and publishes the loaded range's offset in
     * block space instead. It asks loader to update and returns when the first loaded position has
     * no block or lies past the document.
     */
    override fun setValues(newValue: Int, extent: Int, min: Int, max: Int) {
        if (isPlainMode()) {
            super.setValues(newValue, extent, min, max)
            return
        }
        val pageCount = documentSize().toInt()

        if (pageCount > blocks.size && blocks.isEmpty()) rebuildBlocks()
        val firstPage = pages.firstCommand ?: return
        if (firstPage.position >= blocks.size || firstPage.position >= pageCount) {
            loader.scheduleUpdate()
            return
        }
        // ensureBlocks returns true only when it already remeasured the loaded range, so the range
        // is remeasured here otherwise.
        val needRelayout = !ensureBlocks(pageCount)
        if (needRelayout) updateDirtyRange()

        if (resyncPending) {
            scrollToFraction(-1.0)
            resyncPending = false
        } else {
            applyBlockOffset(newValue)
        }
    }

    /**
     * Example: a first loaded block starting at 300 with the editor bar at 40 gives a value of
     * 340, with the summed block height as maximum. newValue is stored as lastIndex.
     */
    private fun applyBlockOffset(newValue : Int) {
        val scrollOffset = computeScrollOffset()
        if (scrollOffset < 0) return
        val height = totalHeight()
        super.setValues(scrollOffset, verticalBar!!.model.extent, 0, height)
        lastIndex = newValue
    }

    override fun onEditorChanged(editor: Editor) {
        if (editor != this.editor || isPlainMode() || pages.firstCommand == null) return
        run {
            val pageCount = documentSize().toInt()
            // When loader reports out of range, the whole handler runs again later on the UI
            // thread.
            if (loader.handleOutOfRange()) {
                ApplicationManager.getApplication().invokeLater { notifyEditor(this, editor) }
                return
            }
            if (!ensureBlocks(pageCount)) updateDirtyRange()
            if (dirtyFrom != -1) {
                relayoutFrom(dirtyFrom)
                dirtyFrom = -1
            }

            val block = findBlockAt()
            applyBlockOffset(block.major)
        }
    }

    /**
     * Inverse of computeScrollOffset: 340 with a first loaded block starting at 300 puts the
     * editor bar at 40. The fraction uses this bar's range; the local maximum below shadows it
     * with the editor bar's maximum.
     */
    private fun scrollToFraction(fraction: Double) {
        val firstPage = pages.firstCommand ?: return
        var newPosition = value
        if (fraction >= 0) newPosition = (fraction * (maximum - minimum) + minimum).toInt()

        val extent = verticalBar!!.model.extent
        val maximum = verticalBar!!.model.maximum
        val blockIndex = firstPage.position.toInt()
        val offset = newPosition - blocks[blockIndex].patch
        verticalBar!!.setValues(offset, extent, 0, maximum)
        loader.onLayoutChanged()
    }

    /**
     * A miss returns -(insertion point) - 1, so -index - 2 selects the block before the insertion
     * point. Example: starts 0, 100 and 200 with value 150 give -3, then 1. The result is clamped
     * to the list and to the document size.
     */
    private fun findBlockAt(): VersionRecord {
        searchKey.patch = value
        val index = Collections.binarySearch(blocks, searchKey)
        var blockIndex = if (index >= 0) index else -index - 2
        if (blockIndex >= blocks.size) blockIndex = blocks.size - 1
        if (blockIndex >= documentSize()) blockIndex = documentSize().toInt() - 1
        return blocks[blockIndex]
    }

    /**
     * Returns -1, after scheduling an update, when the first loaded position has no block or lies
     * past the document.
     */
    private fun computeScrollOffset(): Int {
        val pageCount = documentSize().toInt()
        val firstPage = pages.firstCommand!!
        val blockIndex = firstPage.position.toInt()
        if (blockIndex >= pageCount || blockIndex >= blocks.size) {
            loader.scheduleUpdate()
            return -1
        }
        return verticalBar!!.value + blocks[blockIndex].patch
    }

    private fun totalHeight(): Int {
        return blocks.last().sum
    }

    /**
     * Appends three ranges: estimated heights before the first loaded unit, then heights measured
     * from editor Y for the loaded units, with the last loaded unit taking what remains up to the
     * editor bar's maximum, then estimated heights after it. It never clears the list, so it
     * expects blocks to start empty.
     */
    private fun rebuildBlocks() {
        if (pages.firstCommand == null) return
        val pageCount = documentSize().toInt()
        val estimatedHeight = estimateBlockHeight()
        val firstBlock = pages.firstCommand!!
        val firstLoaded = firstBlock.position.toInt()
        val lastPage = pages.lastCommand!!
        val lastLoaded = lastPage.position.toInt()

        appendBlocks(0, firstLoaded, estimatedHeight)

        var currentY = 0
        if (firstLoaded > 0) {
            currentY = blocks[firstLoaded - 1].sum
        }
        for (i in firstLoaded until lastLoaded) {
            val blockHeight = loadedIndexToY(i - firstLoaded + 1) - loadedIndexToY(i - firstLoaded)
            blocks.add(VersionRecord(i, blockHeight, currentY))
            currentY += blockHeight
        }
        val tailHeight = verticalBar!!.maximum - loadedIndexToY(lastLoaded - firstLoaded)
        blocks.add(VersionRecord(lastLoaded, tailHeight, currentY))
        currentY += tailHeight

        appendBlocks(lastLoaded + 1, pageCount, estimatedHeight)
    }

    /**
     * Each block starts where the previous one ends, and blocks.size must equal startIndex.
     * Example: a previous sum of 500 and a height of 20 give starts 500, 520, 540.
     */
    private fun appendBlocks(startIndex: Int, endIndex: Int, height: Int) {
        if (startIndex >= endIndex) return
        var currentY = 0
        if (startIndex > 0) {
            currentY = blocks[startIndex - 1].sum
        }
        for (i in startIndex until endIndex) {
            blocks.add(VersionRecord(i, height, currentY))
            currentY += height
        }
    }

    /**
     * Returns true only when it ran updateDirtyRange itself; an empty list is rebuilt instead and
     * the method returns false.
     */
    private fun ensureBlocks(pageCount: Int): Boolean {
        if (pageCount <= blocks.size) return false
        if (blocks.isEmpty()) {
            rebuildBlocks()
            return false
        }
        var sync = false
        var blockHeight: Int
        val lastPage = pages.lastCommand!!
        val blockIndex = lastPage.position
        // The loaded range reaches the last block, so the new blocks get a height estimated from
        // the editor.
        if (blockIndex >= blocks.size - 1) {
            updateDirtyRange()
            sync = true
            blockHeight = estimateBlockHeight()
        } else {
            // The loaded range ends within BLOCK_TAIL_SIZE + 1 blocks of the end, so it is
            // remeasured and the blocks after it are repositioned before they are averaged.
            if (pages.lastCommand!!.position >= blocks.size - BLOCK_TAIL_SIZE - 1) {
                updateDirtyRange()
                sync = true
                relayoutFrom(pages.lastCommand!!.position.toInt() + 1)
                if (dirtyFrom >= pages.firstCommand!!.position) dirtyFrom = -1
            }
            blockHeight = averageBlockHeight()
        }
        appendBlocks(blocks.size, pageCount, blockHeight)
        return sync
    }

    /**
     * Averages minor over the BLOCK_TAIL_SIZE blocks before the last one, plus one. Example: with
     * 10 blocks, indices 6 to 8 with heights 20, 22 and 24 give 66 / 3 + 1 = 23. With a single
     * block, tailIndex becomes 1, so the divisor is not zero.
     */
    private fun averageBlockHeight(): Int {
        val headIndex = blocks.size - BLOCK_TAIL_SIZE - 1
        var tailIndex = blocks.size - 1
        var startIndex: Int = if (headIndex >= 0) headIndex else {
            0.also { if (tailIndex == 0) tailIndex = 1 }
        }
        var totalHeight = 0
        for (i in startIndex until tailIndex) {
            totalHeight += blocks[i].minor
        }
        return totalHeight / (tailIndex - startIndex) + 1
    }

    /**
     * Runs in order, so each start picks up the previous block's new end; this relies on major
     * matching the list index.
     */
    private fun relayoutFrom(index: Int) {
        for (i in index until blocks.size) {
            updateBlockStart(blocks[i])
        }
    }

    /**
     * Bumps every start that is not above its predecessor to the predecessor's start + 1 and
     * lowers dirtyFrom to the first bumped index. It stops at the first block already in order:
     * starts 100, 100, 90, 300 from index 1 become 100, 101, 102, 300.
     */
    private fun fixBlockOffsets(startIndex: Int) {
        if (startIndex >= blocks.size) return
        var currentIndex = if (startIndex == 0) 1 else startIndex
        while (currentIndex < blocks.size && blocks[currentIndex - 1].patch >= blocks[currentIndex].patch) {
            blocks[currentIndex].patch = blocks[currentIndex - 1].patch + 1
            if (dirtyFrom == -1 || currentIndex < dirtyFrom) dirtyFrom = currentIndex
            currentIndex++
        }
    }

    /**
     * Remeasures the loaded units, clamped to the list, then moves dirtyFrom. It is cleared when
     * the range reaches the end, moved past the range when it fell inside it because those blocks
     * are fresh, and set just after the range when a height changed and no earlier index is
     * marked.
     */
    private fun updateDirtyRange() {
        var loadedIndex = 0
        var heightChanged = false
        val firstPage = pages.firstCommand!!
        val blockIndex = firstPage.position.toInt()
        val loadedEndIndex = pages.lastCommand!!.position.toInt()
        val clampedEndIndex = loadedEndIndex.coerceAtMost(blocks.size - 1)

        for (index in blockIndex..clampedEndIndex) {
            val isDirty = updateBlock(blocks[index], loadedIndex)
            heightChanged = heightChanged || isDirty
            loadedIndex++
        }

        if (clampedEndIndex == blocks.size - 1) {
            if (dirtyFrom >= blockIndex) dirtyFrom = -1
        } else if (blockIndex <= dirtyFrom && dirtyFrom <= clampedEndIndex) {
            dirtyFrom = clampedEndIndex + 1
        } else if (heightChanged && (dirtyFrom == -1 || dirtyFrom > clampedEndIndex + 1)) {
            dirtyFrom = clampedEndIndex + 1
        }
        fixBlockOffsets(clampedEndIndex + 1)
    }

    /**
     * True selects plain mode, where Swing values pass straight through: no editor bar is bound,
     * there is no source, or the document size is at least half this component's height.
     */
    private fun isPlainMode(): Boolean {
        return verticalBar == null || source == null || documentSize() >= height / 2
    }

    /**
     * Returns true when the measured height differs and was stored; the last loaded unit extends
     * to the editor bar's maximum.
     */
    private fun updateBlock(block: VersionRecord, offset: Int): Boolean {
        updateBlockStart(block)
        val blockStartY = loadedIndexToY(offset)
        val blockEndY = if (offset + 1 < pages.commandCount) loadedIndexToY(offset + 1) else verticalBar!!.maximum
        val blockHeight = blockEndY - blockStartY
        if (blockHeight != block.minor) {
            block.minor = blockHeight
            return true
        }
        return false
    }

    private fun updateBlockStart(block: VersionRecord) {
        if (block.major > 0) block.patch = blocks[block.major - 1].sum
    }

    /**
     * When the last loaded unit is the file's last page and more than one unit is loaded, the height is
     * averaged from measured Y: 900 at the last start with 10 units gives 900 / 9 + 1 = 101.
     * Otherwise it is the editor bar's maximum (the loaded height) divided by the unit count.
     */
    private fun estimateBlockHeight(): Int {
        val blockHeight: Int
        val lastPage = pages.lastCommand!!
        if (lastPage.isLast && pages.commandCount > 1) {
            blockHeight = loadedIndexToY(pages.commands.size - 1) / (pages.commandCount - 1) + 1
        } else blockHeight = verticalBar!!.maximum / pages.commandCount + 1
        return blockHeight
    }

    /**
     * Maps an index within the loaded range to that unit's pixel Y in the editor.
     */
    private fun loadedIndexToY(offset: Int): Int {
        val startOffset = pages.startOffsetOf(offset)
        val point = editor.offsetToXY(startOffset)
        return point.y
    }

    private fun documentSize(): Long {
        return source!!.length
    }

    companion object {
        /**
         * The number of blocks averaged by averageBlockHeight, and the margin near the end of the
         * list that makes ensureBlocks reposition blocks.
         */
        private const val BLOCK_TAIL_SIZE = 3

        private fun syncIfCurrent(
            reqId: Long,
            scrollBar: EditorScrollBar,
            currentFraction: Double
        ) {
            // A retry whose id no longer matches is dropped, so only the newest request is
            // reapplied.
            if (reqId != scrollBar.requestId) return
            scrollBar.applyScrollPosition(reqId, currentFraction)
        }

        private fun notifyEditor(scrollBar: EditorScrollBar, editor: Editor) {
            scrollBar.onEditorChanged(editor)
        }

        /**
         * Writing a new id makes every retry already queued do nothing.
         */
        @JvmStatic
        var EditorScrollBar.requestId: Long
            get() = requestId
            set(value) {
                requestId = value
            }
    }

}
