/*
 * Tests EditorHistoryController, the view that shows a window of pages from a page store, and
 * TextFileEditor's state and charset handling. Pages serves in-memory page texts as a DataStore
 * and, through Source, as a SearchDocument; view puts a controller over them in a visible
 * undecorated frame of a given height, so layout and scrolling run on real sizes. Tests reach the
 * controller's private page stack by reflection, move it by setting scroll bar values, and call
 * flush so queued EDT work is done before asserting; closeFrames disposes every frame after each
 * test. MemoryFile, at the end, is also used by FindTest.
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import java.awt.Window
import java.awt.event.MouseEvent
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JLayeredPane
import javax.swing.JScrollBar
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.text.StyleConstants

class ViewerTest {
    /** Pages of my own, served the way PageSource serves the session's pages. */
    private class Pages(val texts: MutableList<String>) : DataStore {
        /**
         * Only the entry at count − 1 is flagged as last; count is read live, so adding or
         * removing texts moves that flag.
         */
        override fun getItem(position: Long) = PageData(texts[position.toInt()], position, position == count - 1)
        override val count: Long get() = texts.size.toLong()
        override val project: Project get() = ViewerTest.project
        /**
         * Answers at once on the calling thread, with null for a position outside 0 until count;
         * the callback must not be null.
         */
        override fun addCallback(page: Long, callback: ResultConsumer?) {
            callback!!.onResult(if (page in 0 until count) getItem(page) else null)
        }
        override fun getRelated(result: PageData?): List<*>? = null
    }

    private class Source(val pages: Pages) : SearchDocument {
        override fun isClosed() = false
        override fun getLength() = pages.count
        override fun getPageAt(page: Long) = pages.getItem(page)
        override fun getName() = "pages"
    }

    private fun page(p: Int, lines: Int = 40) = (0 until lines).joinToString("") { "page $p line $it\n" }

    private fun store(n: Int, lines: Int = 40) = Pages((0 until n).map { page(it, lines) }.toMutableList())

    private fun <T> edt(block: () -> T): T {
        var result: T? = null
        SwingUtilities.invokeAndWait { result = block() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Twenty empty round trips through the EDT queue, without sleeping, so work the controller
     * posted runs first.
     */
    private fun flush() = repeat(20) { SwingUtilities.invokeAndWait {} }

    /**
     * Width 400 and the given height; a height of 10 leaves a viewport far smaller than one
     * forty-line page.
     */
    private fun view(pages: Pages, height: Int): EditorHistoryController {
        val view = edt {
            EditorHistoryController(DocumentImpl("", false, false), Source(pages), project, pages).also {
                frames += JFrame().apply {
                    isUndecorated = true
                    contentPane.add(it.component)
                    setSize(400, height)
                    isVisible = true
                }
            }
        }
        flush()
        return view
    }

    private val frames = ArrayList<JFrame>()

    @After
    fun closeFrames() = edt { frames.forEach { it.dispose() } }

    private fun EditorHistoryController.positions() = stack().commands.map { it.position }

    /**
     * The controller's private pages field, read by reflection; its commands list the loaded pages
     * in order.
     */
    private fun EditorHistoryController.stack(): DocumentUndoStack =
        EditorHistoryController::class.java.getDeclaredField("pages").also { it.isAccessible = true }.get(this) as DocumentUndoStack

    private val EditorHistoryController.bar: JScrollBar get() = editor.scrollPane.verticalScrollBar

    /**
     * Scrolls so the top of the viewport is at the first line of the given page.
     */
    private fun EditorHistoryController.scrollToPage(position: Long) = edt {
        bar.value = editor.offsetToXY(stack().startOffsetOf(stack().indexOf(position))).y
    }

    private fun EditorHistoryController.topY() = edt { bar.value }

    private fun EditorHistoryController.yOfPage(position: Long) =
        edt { editor.offsetToXY(stack().startOffsetOf(stack().indexOf(position))).y }

    /**
     * A single mouse release at (1, 1), which the overlay acts on using the value set before it.
     */
    private fun release(overlay: JScrollBar) = edt {
        overlay.dispatchEvent(MouseEvent(overlay, MouseEvent.MOUSE_RELEASED, 0L, 0, 1, 1, 1, false))
    }

    /** Closes the message dialog that a refusal shows, once it is up. */
    private fun closeDialogLater() = Thread {
        repeat(100) {
            Thread.sleep(50)
            Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing }.forEach { d ->
                SwingUtilities.invokeLater { d.dispose() }
                return@Thread
            }
        }
    }.start()

    @Test
    fun j1_pagesAreShownWithTheirColoursAndTheBarSpansAllPages() {
        val pages = store(8)
        // Page 1 now starts with "red" in ANSI red, followed by plain text.
        pages.texts[1] = "\u001B[31mred\u001B[0m plain\n" + page(1)
        val view = view(pages, 10)
        assertEquals(listOf(0L, 1L), view.positions())
        assertEquals(page(0) + "red plain\n" + page(1), edt { view.editor.document.text })
        val colours = edt {
            val pane = view.editor.contentComponent as JTextPane
            (page(0).length - 1..page(0).length + 4).map { StyleConstants.getForeground(pane.styledDocument.getCharacterElement(it).attributes) }
        }
        // The six offsets are page 0's closing newline, the letters of "red", the space and "p";
        // only the three letters differ in colour from the newline.
        assertEquals(listOf(0, 1, 1, 1, 0, 0), colours.map { if (it == colours[0]) 0 else 1 })
        val overlay = view.overlay as JScrollBar
        // The overlay runs over all eight pages, one unit each, while only pages 0 and 1 are
        // loaded.
        assertEquals(8, edt { overlay.maximum })
        assertEquals(0, edt { overlay.value })

        view.scrollToPage(1)
        flush()
        // Scrolling to page 1 loads page 2 after it and moves the overlay to 1.
        assertEquals(listOf(0L, 1L, 2L), view.positions())
        assertEquals(1, edt { overlay.value })
    }

    @Test
    fun paging_keepsAtMostThreePagesAndTheViewportOnItsPage() {
        val view = view(store(8), 10)
        for (p in 1L..3L) {
            view.scrollToPage(p)
            flush()
        }
        // The window holds the page at the top and one on each side: scrolled to 3 it holds 2, 3,
        // 4, and back at 2 it holds 1, 2, 3, with the viewport still on that page.
        assertEquals(listOf(2L, 3L, 4L), view.positions())
        assertEquals(view.yOfPage(3), view.topY())

        view.scrollToPage(2)
        flush()
        assertEquals(listOf(1L, 2L, 3L), view.positions())
        assertEquals(view.yOfPage(2), view.topY())
    }

    @Test
    fun paging_keepsTheCaretPageAndOffsetWhileTheWindowMoves() {
        val view = view(store(8), 10)
        edt { view.setCaretPosition(5, 7) }
        flush()
        // Moving the caret to page 5 loads it with its neighbours, and the editor caret sits seven
        // characters past page 5's start.
        assertTrue(view.positions().containsAll(listOf(4L, 5L, 6L)))
        val caretAt = { edt { view.stack().startOffsetOf(view.stack().indexOf(5)) + 7 } }
        assertEquals(caretAt(), edt { view.editor.caretModel.offset })

        view.scrollToPage(view.positions().first())
        flush()
        assertFalse(view.positions().contains(5L))
        // The caret's page and offset survive page 5 leaving the window.
        assertEquals(5L, view.caretPage)
        assertEquals(7, view.caretOffset)
        edt { view.scrollToPage(5) }
        flush()
        assertEquals(caretAt(), edt { view.editor.caretModel.offset })

        edt { view.editor.caretModel.moveToOffset(view.stack().startOffsetOf(view.stack().indexOf(4)) + 3) }
        // Moving the editor's own caret into page 4 updates the reported page and offset.
        assertEquals(4L, view.caretPage)
        assertEquals(3, view.caretOffset)
    }

    @Test
    fun scrollBar_plainModeShowsTheReleasedPage() {
        val pages = store(8)
        val view = view(pages, 10)
        val overlay = view.overlay as JScrollBar
        assertEquals(JLayeredPane.PALETTE_LAYER, JLayeredPane.getLayer(overlay))
        edt { overlay.value = 6 }
        release(overlay)
        flush()
        // After the release page 6 is loaded and at the top, and the overlay keeps the value 6.
        assertTrue(view.positions().contains(6L))
        assertEquals(view.yOfPage(6), view.topY())
        assertEquals(6, edt { overlay.value })
    }

    @Test
    fun scrollBar_blockModeLoadsThePageOfTheBlockUnderTheThumb() {
        val pages = store(8, 200)
        val view = view(pages, 600)
        val overlay = view.overlay as JScrollBar
        val total = edt { overlay.maximum }
        // With 200-line pages in a 600-high frame, the overlay's range exceeds the editor bar's,
        // unlike the one unit per page seen with short pages.
        assertTrue(total > edt { view.bar.maximum })
        assertEquals(0, edt { overlay.value })
        edt { overlay.value = total / 2 }
        release(overlay)
        flush()
        // Releasing at the middle loads no page below 2 and leaves the thumb within an eighth of
        // the range of where it was set.
        assertTrue(view.positions().toString(), view.positions().none { it < 2 })
        assertTrue(Math.abs(edt { overlay.value } - total / 2) < total / 8)
        for ((fraction, shown) in listOf(0.95 to 7L, 0.0 to 0L)) {
            edt { overlay.value = (overlay.maximum * fraction).toInt() }
            release(overlay)
            flush()
            // At 95% of the range page 7 is at the top, at 0 page 0 is; the page at the top is the
            // last loaded page starting at or above the viewport top.
            assertEquals(shown, view.positions().last { view.yOfPage(it) <= view.topY() })
        }

        // A grown file reaches the bar through a scroll before any page of the view changes.
        pages.texts.add(page(8, 200))
        view.scrollToPage(1)
        flush()
        edt { overlay.value = (overlay.maximum * 0.99).toInt() }
        release(overlay)
        flush()
        assertEquals(8L, view.positions().last { view.yOfPage(it) <= view.topY() })
    }

    @Test
    fun j3_growingFileIsFollowedAndShrinkingDropsPagesPastTheEnd() {
        val pages = store(3)
        val view = view(pages, 10)
        val editor = edt { TextFileEditor(project, MemoryFile("", project)) }
        // The controller goes into the editor's private editorView field by reflection, so the
        // PageLoadListener built on the editor acts on this view.
        TextFileEditor::class.java.getDeclaredField("editorView").also { it.isAccessible = true }.set(editor, view)
        val listener: ResultChangeListener = PageLoadListener(editor)
        view.scrollToPage(1)
        flush()
        view.scrollToPage(2)
        flush()
        // The view is scrolled to its very bottom, the end of the last page, before the file
        // changes.
        edt { view.bar.value = view.bar.maximum }
        assertEquals(listOf(0L, 1L, 2L), view.positions())

        pages.texts[2] = page(2) + "more\n"
        pages.texts.add(page(3, 5))
        // Page 2 grows and page 3 appears; told of page 3 with true, the view follows the end: the
        // window moves to 1, 2, 3 and the caret lands after page 3's last character.
        listener.onResultChanged(pages.getItem(3), true)
        flush()
        assertEquals(listOf(1L, 2L, 3L), view.positions())
        assertTrue(edt { view.editor.document.text }.endsWith(page(2) + "more\n" + page(3, 5)))
        assertEquals(3L, view.caretPage)
        assertEquals(page(3, 5).length, view.caretOffset)

        pages.texts.subList(2, 4).clear()
        pages.texts[1] = page(1, 3)
        // With pages 2 and 3 removed and page 1 shortened, the view drops pages past the end and
        // shows only 0 and 1.
        listener.onResultChanged(pages.getItem(1), false)
        flush()
        assertEquals(listOf(0L, 1L), view.positions())
        assertEquals(page(0) + page(1, 3), edt { view.editor.document.text })

        pages.texts.clear()
        listener.onResultChanged(null, false)
        flush()
        assertEquals("", edt { view.editor.document.text })
    }

    @Test
    fun j2_positionIsWrittenReadAndRestored() {
        val provider = TextFileEditorProvider()
        val target = Element("state")
        // The position goes through an XML element and comes back as page 4, offset 17.
        provider.writeState(EditorPosition().apply { caretPage = 4; caretOffset = 17 }, project, target)
        val read = provider.readState(target, project, MemoryFile("", project)) as EditorPosition
        assertEquals(4L, read.caretPage)
        assertEquals(17, read.caretOffset)

        val editor = edt { TextFileEditor(project, MemoryFile("abc\n", project)) }
        // setState and getState keep page 4, offset 17 even on a file whose text is one short
        // line, and the two states merge at FULL level.
        edt { editor.setState(read) }
        val state = edt { editor.getState(FileEditorStateLevel.FULL) } as EditorPosition
        assertEquals(4L, state.caretPage)
        assertEquals(17, state.caretOffset)
        assertTrue(read.canBeMergedWith(state, FileEditorStateLevel.FULL))
    }

    @Test
    fun j4_charsetChangeIsRefusedWithABomAndDoneOtherwise() {
        val file = MemoryFile("abc\n", project)
        val editor = edt { TextFileEditor(project, file) }
        // Without a BOM the change to UTF-16LE is accepted and applied to the file.
        assertTrue(edt { editor.pageView.supportsCharset(StandardCharsets.UTF_16LE) })
        assertEquals(StandardCharsets.UTF_16LE, file.charset)

        file.bom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
        // Started before the call, so it is already polling when the refusal's dialog comes up.
        closeDialogLater()
        // With a BOM set, the change is refused and the charset stays UTF-16LE.
        assertFalse(edt { editor.pageView.supportsCharset(StandardCharsets.ISO_8859_1) })
        assertEquals(StandardCharsets.UTF_16LE, file.charset)
    }

    companion object {
        lateinit var project: Project

        @BeforeClass
        @JvmStatic
        fun start() {
            if (ApplicationManager.getApplication() == null) ApplicationManager.setApplication(ApplicationImpl())
            project = ProjectImpl(File(System.getProperty("java.io.tmpdir")))
        }
    }
}

/** A file that is not on the disk; the session reads its text from the editor stored under PreviewEditor.editorKey. */
internal class MemoryFile(text: String, project: Project) : VirtualFile() {
    /**
     * Returned by getBOM; null means the file has none.
     */
    var bom: ByteArray? = null
    /**
     * While set, each charset read waits until the latch reaches zero; after countDown every later
     * read passes at once.
     */
    var gate: CountDownLatch? = null
    init {
        putUserData(PreviewEditor.editorKey, EditorFactory.getInstance().createViewer(DocumentImpl(text, false, false), project))
    }
    override fun getName() = "memory.log"
    override fun getPath() = "/memory.log"
    override fun isDirectory() = false
    override fun getParent(): VirtualFile? = null
    /**
     * Length and stream are fixed and do not follow the text given.
     */
    override fun getLength() = 1L
    override fun getInputStream() = ByteArrayInputStream(ByteArray(0))
    override fun exists() = true
    override fun getBOM() = bom
    /** A page the session does not hold is loaded from the file, which waits here while a gate is set. */
    override fun getCharset(): Charset = super.getCharset().also { gate?.await() }
}
