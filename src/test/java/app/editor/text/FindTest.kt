package app.editor.text

import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.awt.Container
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

class FindTest {
    /** Page texts of my own, served as the session of a TextFileEditor would serve them. */
    private class Pages(val texts: List<String>) : SearchSession, SearchDocument {
        var gate: CountDownLatch? = null
        override fun getResult(page: Long) = PageData(texts[page.toInt()], page, false)
        override fun getPageAt(page: Long): PageData = getResult(page).also { if (page > 0) gate?.await() }
        override fun isLoaded() = false
        override fun isComplete() = false
        override fun changeCharset(charset: Charset) {}
        override fun getContent() = texts.joinToString("")
        override fun getLength() = texts.size.toLong()
        override fun getSize() = texts.size
        override fun hasBom() = false
        override fun getCharsetName() = "UTF-8"
        override fun getName() = "pages.log"
        override fun createSource() = this
        override fun fetchResultAsync(page: Long, callback: ResultHandler2) =
            callback.onResult(if (page in 0 until length) getResult(page) else null)
        override fun addListener(listener: ResultChangeListener) {}
        override fun dispose() {}
    }

    private class MemoryFile : VirtualFile() {
        init {
            putUserData(PreviewEditor.editorKey, EditorFactory.getInstance().createViewer(DocumentImpl("", false, false), project))
        }
        override fun getName() = "find.log"
        override fun getPath() = "/find.log"
        override fun isDirectory() = false
        override fun getParent(): VirtualFile? = null
        override fun getLength() = 1L
        override fun getInputStream() = ByteArrayInputStream(ByteArray(0))
        override fun exists() = true
        override fun getBOM(): ByteArray? = null
    }

    private fun <T> edt(block: () -> T): T {
        var result: T? = null
        SwingUtilities.invokeAndWait { result = block() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun settle() = repeat(8) { Thread.sleep(15); SwingUtilities.invokeAndWait {} }

    private val panels = ArrayList<HistoryPanel>()
    private val highlighters = EditorHistoryController::class.java.getDeclaredField("matchHighlighters").also { it.isAccessible = true }

    /** A TextFileEditor built directly, whose session (which fails at EncodingDetector) is replaced by my pages. */
    private fun open(pages: Pages): TextFileEditor {
        val file = MemoryFile()
        val editor = edt { TextFileEditor(project, file) }
        edt {
            editor.fileModel = pages
            val view = EditorHistoryController(DocumentImpl("", false, false), pages, project, PageSource(editor))
            view.putUserData(PreviewEditor.secondKey, editor)
            editor.editorView = view
            editor.presenter = FindController(editor, pages, EditorProvider { p, f, n ->
                UsageTabFactory().createEditor(p, f, n).also { panels.add(it) }
            })
            view.addCaretListener2(CaretMovementListener(editor))
            view.component2.setSize(600, 300)
            view.component2.validate()
        }
        FileEditorProviderManager.getInstance().registerProvider(object : FileEditorProvider {
            override fun accept(project: Project, f: VirtualFile) = f === file
            override fun createEditor(project: Project, f: VirtualFile) = editor
            override fun getEditorTypeId() = "find-test"
            override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR
        })
        settle()
        return editor
    }

    private fun event(editor: TextFileEditor?, action: AnAction) = AnActionEvent.createEvent(
        DataContext { if (it == PlatformDataKeys.FILE_EDITOR.name) editor else null },
        action.templatePresentation.clone(), "test", ActionUiKind.NONE, null)

    private fun perform(action: AnAction, editor: TextFileEditor? = null) = edt { ActionUtil.performAction(action, event(editor, action)) }

    private fun platform(id: String, editor: TextFileEditor) = perform(ActionManager.getInstance().getAction(id), editor)

    private fun FindController.await(): FindController {
        while (options?.isFinished == false) Thread.sleep(5)
        settle()
        return this
    }

    private fun FindController.type(text: String) = edt { searchComponent.searchTextComponent.text = text }

    /** The selected text and the caret (page:offset) of the bar's editor. */
    private val FindController.shown: String
        get() = edt {
            val e = keys.editor
            e.document.text.substring(e.selectionModel.selectionStart, e.selectionModel.selectionEnd) + "@" + keys.currentPage + ":" + keys.currentOffset
        }

    private fun at(m: FindMatch) = "${m.start.position}:${m.start.count}-${m.end.position}:${m.end.count}"

    private fun match(page: Long, offset: Int) = FindMatch(page, offset, page, offset + 1, null, null, null)

    @Test
    fun j5_findBarSearchesPageByPageStepsAndWrapsAround() {
        val editor = open(Pages(listOf("one Needle two\n", "four needle five nee", "dle six needles\n")))
        EditorPosition.install()
        platform("Find", editor)
        val bar = getPresenterOf(editor) as FindController
        assertTrue(edt { editor.editor.headerComponent } is SearchReplaceComponent)

        bar.type("needle")
        platform("FindNext", editor)
        assertEquals("Needle@0:10", bar.await().shown)
        assertTrue(edt { (highlighters.get(editor.controller) as List<*>).isNotEmpty() })
        platform("FindNext", editor)
        assertEquals("needle@1:11", bar.await().shown)
        platform("FindNext", editor)
        assertEquals("needle@2:3", bar.await().shown)
        platform("FindNext", editor)
        assertEquals("needle@2:14", bar.await().shown)
        platform("FindNext", editor)
        bar.await()
        assertTrue(bar.findPending)
        platform("FindNext", editor)
        assertEquals("Needle@0:10", bar.await().shown)

        edt { bar.regexToggle.setSelected(event(editor, bar.regexToggle), true) }
        bar.type("needle[s]")
        platform("FindNext", editor)
        assertEquals("needles@2:15", bar.await().shown)
        bar.type("needle")
        edt { editor.controller.setCaretPosition(2, 0) }
        platform("FindPrevious", editor)
        assertEquals("needle@2:3", bar.await().shown)
        platform("FindPrevious", editor)
        assertEquals("needle@1:11", bar.await().shown)
        platform("FindPrevious", editor)
        assertEquals("Needle@0:10", bar.await().shown)

        bar.type("absent")
        platform("FindNext", editor)
        bar.await()
        platform("FindNext", editor)
        bar.await()
        assertEquals(EditorBundle.message(FindController.notFoundMessage), bar.statusMessage)

        val last = bar.options
        bar.type("")
        platform("FindNext", editor)
        assertSame(last, bar.options)
    }

    @Test
    fun j6_findAllListsSuspendsContinuesAndOpensAResult() {
        val texts = (0 until 4).map { p -> (0 until 50).joinToString("") { "p$p needle $it\n" } }
        val pages = Pages(texts)
        val editor = open(pages)
        val bar = getPresenterOf(editor) as FindController
        bar.type("needle")
        perform(bar.navAction)
        val panel = panels.last().also { it.await() }
        val first = panel.linesAndBytes!!
        assertEquals(100, first.size)
        assertEquals("1:630-1:636", at(first.last()))
        val list = edt { find(panel.rootComponent, JBList::class.java) }
        assertEquals(100, edt { list.model.size })

        val chosen = edt { list.model.getElementAt(3) as FindMatch }
        edt { list.selectedIndex = 3 }
        settle()
        assertEquals("${chosen.end.position}:${chosen.end.count}", "${editor.currentPage}:${editor.currentOffset}")

        assertFalse(panel.canNavigate(false))
        assertTrue(panel.canNavigate(true))
        perform(FindNextPrevAction(true, panel))
        panel.await()
        assertEquals("100 2 3", panel.linesAndBytes!!.let { "${it.size} ${it.first().start.position} ${it.last().start.position}" })
        assertEquals(100, edt { list.model.size })
        assertFalse(panel.canNavigate(true))
        assertTrue(panel.canNavigate(false))

        pages.gate = CountDownLatch(1)
        perform(FindNextPrevAction(false, panel))
        val suspend = SuspendAction(panel)
        assertTrue(edt { event(null, suspend).also { suspend.update(it) }.presentation.isEnabled })
        perform(suspend)
        pages.gate!!.countDown()
        panel.await()
        assertTrue(panel.currentTask!!.isCancelled)
        assertEquals(0, panel.linesAndBytes!!.size)
    }

    private fun HistoryPanel.await() {
        while (currentTask?.isFinished != true) Thread.sleep(5)
        settle()
    }

    private fun <T> find(c: Container, type: Class<T>): T =
        c.components.firstNotNullOf { if (type.isInstance(it)) type.cast(it) else (it as? Container)?.let { x -> runCatching { find(x, type) }.getOrNull() } }

    /** Runs a ContinuousSearch over the texts and returns the page's results and the chosen index, or null if none. */
    private fun search(texts: List<String>, model: FindModel2): Pair<List<FindMatch>, Int>? {
        var found: Pair<List<FindMatch>, Int>? = null
        ContinuousSearch(model, project, Pages(texts), object : SearchCallback {
            override fun onMatchFound(search: ContinuousSearch, done: Long, total: Long) {}
            override fun onResultsReady(search: ContinuousSearch, results: List<FindMatch>, index: Int) {
                found = results to index
            }
            override fun onFileScanned(search: ContinuousSearch, index: Long) {}
            override fun onFileSkipped(search: ContinuousSearch, index: Long) {}
            override fun onError(search: ContinuousSearch, e: IOException) {}
        }).run()
        return found
    }

    private fun find(text: String) = FindModel2().withSearchText(text).withForward(true)

    @Test
    fun matcherFindsMatchesRunningIntoTheNextPageWithEachOption() {
        assertEquals("0:2-1:3", at(search(listOf("a nee", "dle b"), find("needle"))!!.first.single()))
        assertEquals("0:2-1:2", at(search(listOf("ab1", "23 c"), find("\\d+").withRegex(true))!!.first.single()))
        assertNull(search(listOf("a nee", "dles b"), find("needle").withWholeWord(true)))
        assertNull(search(listOf("word", "needle x"), find("needle").withWholeWord(true)))
        assertEquals("1:0-1:6", at(search(listOf("word ", "needle x"), find("needle").withWholeWord(true))!!.first.single()))
        val cased = search(listOf("Needle needle"), find("needle").withCaseSensitive(true))!!
        assertEquals("0:7-0:13", at(cased.first.single()))
        assertEquals(2, search(listOf("Needle needle"), find("needle"))!!.first.size)
    }

    @Test
    fun searchReportsTheFirstPageWithMatchesAndOnlyItsResults() {
        val forward = search(listOf("needle", "none", "x needle"), find("needle").setRange(0, 3, -1, -1))!!
        assertEquals(listOf("2:2-2:8"), forward.first.map { at(it) })
        assertEquals(0, forward.second)
        val backward = search(listOf("needle", "x needle y"), find("needle").withForward(false).setRange(-1, -1, 1, 3))!!
        assertEquals(listOf("0:0-0:6"), backward.first.map { at(it) })
        assertEquals(0, backward.second)
    }

    @Test
    fun copyOfARequestHasItsOwnRange() {
        val model = find("x").withRegex(true).withMaxResults(7).setRange(1, 2, 3, 4)
        val copy = model.copy()
        copy.setDone(true)
        copy.setRange(0, -1, -1, -1)
        assertEquals(listOf(1L, 2L, 3L, 4L), listOf(model.startPage, model.startOffset.toLong(), model.endPage, model.endOffset.toLong()))
        assertFalse(model.isDone)
        assertTrue(copy.isRegex && copy.maxResults == 7 && copy.searchText == "x")
    }

    @Test
    fun indexFinderPicksTheFirstMatchFromTheStartOrTheLastBeforeTheEnd() {
        val finder = IndexFinder()
        val results = arrayListOf(match(5, 8), match(5, 10), match(6, 0))
        assertEquals(1, finder.findIndex(results, find("x").setRange(5, 10, -1, -1)))
        assertEquals(-1, finder.findIndex(results, find("x").setRange(6, 1, -1, -1)))
        assertEquals(0, finder.findIndex(results, find("x")))
        assertEquals(0, finder.findIndex(results, find("x").withForward(false).setRange(-1, -1, 5, 11)))
        assertEquals(2, finder.findIndex(results, find("x").withForward(false)))
        assertEquals(-1, finder.findIndex(arrayListOf(), find("x")))
    }

    @Test
    fun findMatchIndexStepsFromTheSelectionOrTheCaret() {
        val bar = getPresenterOf(open(Pages(listOf("a"))))!! as FindController
        val list = edt {
            JBList(CollectionListModel<FindMatch>().also { it.replaceAll(listOf(match(1, 10), match(2, 5), match(3, 0))) })
        }
        assertEquals(2, bar.findMatchIndex(true, 2, 5, list))
        assertEquals(1, bar.findMatchIndex(false, 2, 5, list))
        assertEquals(-1, bar.findMatchIndex(true, 3, 0, list))
        assertEquals(-1, bar.findMatchIndex(false, 0, 0, list))
        edt { list.selectedIndex = 0 }
        assertEquals(1, bar.findMatchIndex(true, 9, 9, list))
        assertEquals(-1, bar.findMatchIndex(false, 9, 9, list))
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
