/*
 * Exercises text search in the paged editor: the find bar driven through the platform's Find,
 * FindNext and FindPrevious actions, the Find All tool window, the page-spanning ContinuousSearch
 * matcher, IndexFinder and FindController.findMatchIndex. open builds a TextFileEditor whose
 * session already holds the given page texts, and registers a provider so the platform hands out
 * that editor for the file. Tests run off the event dispatch thread, reach Swing through edt, and
 * wait for background searches with await and settle before asserting. The companion's start must
 * run first, since open, search and MemoryFile all use its shared project.
 */
package app.editor.text

import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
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
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities
import kotlin.concurrent.withLock

class FindTest {
    /**
     * Blocks the caller until block has run on the event dispatch thread, then returns its value;
     * invokeAndWait throws when called from that thread, so only the test thread may use this.
     */
    private fun <T> edt(block: () -> T): T {
        var result: T? = null
        SwingUtilities.invokeAndWait { result = block() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Eight rounds of a 15 ms sleep and an empty EDT round trip, about 120 ms in all, so work that
     * background threads post to the EDT has run before the next assertion.
     */
    private fun settle() = repeat(8) { Thread.sleep(15); SwingUtilities.invokeAndWait {} }

    private val highlighters = EditorHistoryController::class.java.getDeclaredField("matchHighlighters").also { it.isAccessible = true }

    private val TextFileEditor.session get() = getFileModelOf(this) as FileSearchSession

    /** A TextFileEditor built directly; its session, which cannot decode pages here, is given my page texts as PageData. */
    private fun open(texts: List<String>): TextFileEditor {
        // The document is only blanks, pageSize per text. The real contents are the PageData added
        // below, each with its text's index as position and only the last one flagged as last.
        val file = MemoryFile(" ".repeat(texts.size * SystemPropertyReader.pageSize), project)
        val editor = edt {
            TextFileEditor(project, file).also { it.session.recentResults += texts.mapIndexed { p, t -> PageData(t, p.toLong(), p == texts.lastIndex) } }
        }
        // The provider accepts only this very file instance and returns the editor already built,
        // hiding the default editor.
        FileEditorProviderManager.getInstance().registerProvider(object : FileEditorProvider {
            override fun accept(project: Project, f: VirtualFile) = f === file
            override fun createEditor(project: Project, f: VirtualFile) = editor
            override fun getEditorTypeId() = "find-test"
            override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR
        })
        settle()
        return editor
    }

    /**
     * The context answers only the FILE_EDITOR key, with the given editor, and null for every
     * other key; the presentation is a clone, leaving the action's template untouched.
     */
    private fun event(editor: TextFileEditor?, action: AnAction) = AnActionEvent.createEvent(
        DataContext { if (it == PlatformDataKeys.FILE_EDITOR.name) editor else null },
        action.templatePresentation.clone(), "test", ActionUiKind.NONE, null)

    private fun perform(action: AnAction, editor: TextFileEditor? = null) = edt { ActionUtil.performAction(action, event(editor, action)) }

    private fun platform(id: String, editor: TextFileEditor) = perform(ActionManager.getInstance().getAction(id), editor)

    /**
     * Polls every 5 ms, with no timeout, while the bar's options report an unfinished search; null
     * options end the wait at once.
     */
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
            // The offset is where the selection ends. In page 0, "alpha " is six characters, so
            // the first "needle" hit spans 6 to 12 and reads "Needle@0:12".
            e.document.text.substring(e.selectionModel.selectionStart, e.selectionModel.selectionEnd) + "@" + keys.currentPage + ":" + keys.currentOffset
        }

    /**
     * Start page and offset, then end page and offset, e.g. "0:2-1:3" for a match from offset 2 of
     * page 0 to offset 3 of page 1.
     */
    private fun at(m: FindMatch) = "${m.start.position}:${m.start.count}-${m.end.position}:${m.end.count}"

    private fun match(page: Long, offset: Int) = FindMatch(page, offset, page, offset + 1, null, null, null)

    @Test
    fun j5_findBarSearchesPageByPageStepsAndWrapsAround() {
        // Hits for "needle": 6–12 and 17–23 on page 0 (its first line is 17 characters), 5–11 on
        // page 1, one starting with "nee" at 17 of page 1 and ending at 3 of page 2, and 8–14 on
        // page 2, where "needles" ends at 15.
        val editor = open(listOf("alpha Needle one\nneedle_two x\n", "four needle five nee", "dle six needles\n"))
        EditorPosition.install()
        platform("Find", editor)
        val bar = getPresenterOf(editor) as FindController
        assertTrue(edt { editor.editor.headerComponent } is SearchReplaceComponent)

        bar.type("needle")
        platform("FindNext", editor)
        assertEquals("Needle@0:12", bar.await().shown)
        assertTrue(edt { (highlighters.get(editor.controller) as List<*>).isNotEmpty() })
        platform("FindNext", editor)
        assertEquals("needle@0:23", bar.await().shown)
        platform("FindNext", editor)
        assertEquals("needle@1:11", bar.await().shown)
        platform("FindNext", editor)
        // The match crossing from page 1 into page 2 is reported by its end, on page 2.
        assertEquals("needle@2:3", bar.await().shown)
        platform("FindNext", editor)
        assertEquals("needle@2:14", bar.await().shown)
        platform("FindNext", editor)
        bar.await()
        // Past the last match one FindNext finds nothing and leaves a find pending; only the next
        // FindNext wraps round to the first match.
        assertTrue(bar.findPending)
        platform("FindNext", editor)
        assertEquals("Needle@0:12", bar.await().shown)
        bar.type("two")
        platform("FindNext", editor)
        assertEquals("two@0:27", bar.await().shown)

        perform(bar.regexToggle, editor)
        bar.type("needle[s]")
        platform("FindNext", editor)
        assertEquals("needles@2:15", bar.await().shown)
        bar.type("needle")
        edt { editor.controller.setCaretPosition(2, 0) }
        // Backward from the start of page 2, the first hit is still the match that began on page 1
        // and ends at 2:3.
        platform("FindPrevious", editor)
        assertEquals("needle@2:3", bar.await().shown)
        platform("FindPrevious", editor)
        assertEquals("needle@1:11", bar.await().shown)
        platform("FindPrevious", editor)
        assertEquals("needle@0:23", bar.await().shown)

        bar.type("absent")
        platform("FindNext", editor)
        bar.await()
        platform("FindNext", editor)
        bar.await()
        assertEquals(EditorBundle.message(FindController.notFoundMessage), bar.statusMessage)
        perform(bar.regexToggle, editor)
        assertEquals("", bar.statusMessage)
        perform(bar.wholeWordToggle, editor)
        perform(bar.regexToggle, editor)
        // Regex was off and whole word on; turning regex on turns whole word off.
        assertFalse(bar.wholeWordToggle.selected)

        val last = bar.options
        bar.type("")
        platform("FindNext", editor)
        // An empty search text starts no new search: the options object stays the same.
        assertSame(last, bar.options)
    }

    @Test
    fun j6_findAllListsSuspendsContinuesAndOpensAResult() {
        val editor = open((0 until 3).map { p -> (0 until 60).joinToString("") { "p$p needle $it\n" } })
        val session = editor.session
        // Page 2's text is taken out of the session, so reaching it means reading the file, which
        // the gate below holds back.
        val third = session.recentResults.last().also { session.recentResults.remove(it) }
        val file = editor.getFile() as MemoryFile
        file.gate = CountDownLatch(1)
        val bar = getPresenterOf(editor) as FindController
        bar.type("needle")
        perform(bar.findAllAction)
        val tab = edt { (ToolWindowManager.getInstance(project).getToolWindow("Find")!!.component as JTabbedPane).selectedComponent as Container }
        val list = find(tab, JBList::class.java)
        val (next, suspend) = find(tab, ActionToolbarImpl::class.java).components.drop(1).map { it as JButton }
        val status = tab.components.last() as JLabel
        while (edt { list.model.size } < 60) Thread.sleep(5)

        val chosen = edt { list.model.getElementAt(3) as FindMatch }
        edt { list.selectedIndex = 3 }
        assertEquals("${chosen.end.position}:${chosen.end.count}", "${editor.currentPage}:${editor.currentOffset}")
        edt { suspend.doClick() }
        // Suspend is clicked while page 2's read is held; opening the gate lets that read return,
        // and the status then shows the trimmed message.
        file.gate!!.countDown()
        status.await()
        assertEquals(HistoryPanel.trimmedKey, status.text)
        session.lock.withLock { session.recentResults += third }
        edt { next.doClick() }
        status.await()
        assertEquals(mapOf(1L to 60, 2L to 40), edt { List(list.model.size) { (list.model.getElementAt(it) as FindMatch).start.position } }.groupingBy { it }.eachCount())
    }

    private fun JLabel.await() {
        while (edt { text }.isEmpty()) Thread.sleep(5)
        settle()
    }

    /**
     * Depth-first search for the first component of the type. A subtree without one throws
     * NoSuchElementException from firstNotNullOf, which runCatching turns into null so the search
     * moves on; a miss at the top still throws.
     */
    private fun <T> find(c: Container, type: Class<T>): T =
        c.components.firstNotNullOf { if (type.isInstance(it)) type.cast(it) else (it as? Container)?.let { x -> runCatching { find(x, type) }.getOrNull() } }

    /** Runs a ContinuousSearch over the texts and returns the page's results and the chosen index, or null if none. */
    private fun search(texts: List<String>, model: FindModel): Pair<List<FindMatch>, Int>? {
        var found: Pair<List<FindMatch>, Int>? = null
        val pages = object : SearchDocument {
            override fun isClosed() = false
            override fun getLength() = texts.size.toLong()
            override fun getPageAt(page: Long) = PageData(texts[page.toInt()], page, false)
            override fun getName() = "pages.log"
        }
        ContinuousSearch(model, project, pages, object : SearchCallback {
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

    private fun find(text: String) = FindModel().withSearchText(text).withForward(true)

    @Test
    fun matcherFindsMatchesRunningIntoTheNextPageWithEachOption() {
        assertEquals("0:2-1:3", at(search(listOf("a nee", "dle b"), find("needle"))!!.first.single()))
        assertEquals("0:2-1:2", at(search(listOf("ab1", "23 c"), find("\\d+").withRegex(true))!!.first.single()))
        assertNull(search(listOf("a nee", "dles b"), find("needle").withWholeWord(true)))
        // With no separator between pages, "word" + "needle" reads as "wordneedle", which is no
        // whole word; a trailing space on page 0 makes it one.
        assertNull(search(listOf("word", "needle x"), find("needle").withWholeWord(true)))
        assertEquals("1:0-1:6", at(search(listOf("word ", "needle x"), find("needle").withWholeWord(true))!!.first.single()))
        val cased = search(listOf("Needle needle"), find("needle").withCaseSensitive(true))!!
        assertEquals("0:7-0:13", at(cased.first.single()))
        assertEquals(2, search(listOf("Needle needle"), find("needle"))!!.first.size)
    }

    @Test
    fun indexFinderPicksTheFirstMatchFromTheStartOrTheLastBeforeTheEnd() {
        val finder = IndexFinder()
        val results = arrayListOf(match(5, 8), match(5, 10), match(6, 0))
        // Results sit at 5:8, 5:10 and 6:0. Forward from 5:10 takes the match starting exactly
        // there; from 6:1 nothing lies ahead and there is no wrap.
        assertEquals(1, finder.findIndex(results, find("x").setRange(5, 10, -1, -1)))
        assertEquals(-1, finder.findIndex(results, find("x").setRange(6, 1, -1, -1)))
        assertEquals(0, finder.findIndex(results, find("x")))
        // Backward to 5:11 gives index 0, not the match 5:10–5:11 ending exactly there; with no
        // range, forward takes the first result and backward the last.
        assertEquals(0, finder.findIndex(results, find("x").withForward(false).setRange(-1, -1, 5, 11)))
        assertEquals(2, finder.findIndex(results, find("x").withForward(false)))
        assertEquals(-1, finder.findIndex(arrayListOf(), find("x")))
    }

    @Test
    fun findMatchIndexStepsFromTheSelectionOrTheCaret() {
        val bar = getPresenterOf(open(listOf("a")))!! as FindController
        val list = edt {
            JBList(CollectionListModel<FindMatch>().also { it.replaceAll(listOf(match(1, 10), match(2, 5), match(3, 0))) })
        }
        // From 2:5, forward gives the match at 3:0 and backward the one at 2:5 itself; neither
        // direction wraps. With row 0 selected, the passed page and offset are ignored.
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
            // Another test class in the same JVM may already have set the application, so it is
            // set only when missing.
            if (ApplicationManager.getApplication() == null) ApplicationManager.setApplication(ApplicationImpl())
            project = ProjectImpl(File(System.getProperty("java.io.tmpdir")))
        }
    }
}
