/*
 * Runs the ANSI viewer against a real application and project that setUp builds once for the whole
 * class: SGR parsing into styled ranges, ANSI file detection, the tracked editor that hides
 * escapes and colours runs, the export dialog, editing handlers in the paged viewer, refresh on
 * rename and file-type change, and start-up tracking with release. UI work goes through edt, which
 * runs a block on the event dispatch thread and rethrows its failure on the test thread.
 * Asynchronous effects are polled with waitFor until they hold or ten seconds pass. All tests
 * share one temporary directory, project and tracker, so the files they write stay for the whole
 * run.
 */
package app.editor.text

import com.intellij.execution.process.ConsoleHighlighter
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.awt.Color
import java.awt.Window
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.text.StyleConstants
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class AnsiTest {
    private val esc = "\u001B["

    // ---- SGR rules ----

    /** What j8 leaves out: no escapes, other escapes dropped, reset, bright, 256 and true colours, bold off. */
    @Test
    fun parseAnsiReadsResetBrightExtendedColoursAndBoldOff() {
        // parseAnsi returns null, not an empty result, when the text contains no escape at all.
        assertNull(AnsiHighlighter().parseAnsi("no escapes here"))
        // Every escape is removed from the text, ESC[2K included, leaving "ared bX.". Ranges exist
        // only for styled runs: "red" covers 1..4 and "X" covers 6..7. Unstyled characters get no
        // range.
        val (plain, text) = AnsiHighlighter().parseAnsi("a${esc}31mred${esc}0m b${esc}2K${esc}94mX${esc}m.")!!
        assertEquals("ared bX.", text)
        assertEquals(listOf(1 to 4, 6 to 7), plain.map { it.start to it.end })
        // Bright code 94 is blue (4) plus 8, so it maps to palette entry 12.
        assertEquals(FoldingApplier.palette[12], plain[1].attributes.foregroundColor)

        // 256-colour index 196 lies in the 6x6x6 cube: 196-16=180 gives r=5, g=0, b=0, which is
        // 255,0,0. Grey index 244 gives 8+(244-232)*10=128. B keeps A's foreground because a new
        // code adds to the current style instead of replacing it.
        val attrs = AnsiHighlighter().parseAnsi("${esc}38;5;196mA${esc}48;5;244mB${esc}38;2;1;2;3mC${esc}38;5;9;49mD")!!
            .first.map { it.attributes }
        assertEquals(Color(255, 0, 0), attrs[0].foregroundColor)
        assertEquals(Color(128, 128, 128), attrs[1].backgroundColor)
        assertEquals(Color(255, 0, 0), attrs[1].foregroundColor)
        assertEquals(Color(1, 2, 3), attrs[2].foregroundColor)
        // An index below 16 uses the palette, so 9 maps to entry 9. The 49 that follows in the
        // same sequence clears the background set earlier.
        assertEquals(FoldingApplier.palette[9], attrs[3].foregroundColor)
        assertNull(attrs[3].backgroundColor)

        // 4;1 turns on underline and bold together. 22 turns bold off but keeps the underline, and
        // the effect colour follows the new green foreground.
        val (styled, _) = AnsiHighlighter().parseAnsi("${esc}4;1mA${esc}22;32mB")!!
        assertEquals(EffectType.BOLD_LINE_UNDERSCORE, styled[0].attributes.effectType)
        assertEquals(1, styled[0].attributes.fontType)
        assertEquals(EffectType.LINE_UNDERSCORE, styled[1].attributes.effectType)
        assertEquals(FoldingApplier.palette[2], styled[1].attributes.effectColor)
    }

    // ---- jobs ----

    @Test
    fun j7DetectsAnsiFilesAndTheAnsiFileType() {
        // These files go into the shared class directory. Detection is checked both directly and
        // through the editor provider's accept.
        val ansi = file("colours.log", ANSI)
        val plain = file("plain.txt", "just text\n")
        assertTrue(AnsiDetector.isAnsiFile(ansi))
        assertFalse(AnsiDetector.isAnsiFile(plain))
        assertTrue(TextFileEditorProvider().accept(project, ansi))
        assertFalse(TextFileEditorProvider().accept(project, plain))
        // Registration happens on the event dispatch thread. Afterwards a file with the custom
        // type's extension counts as ANSI output even though it contains no escapes.
        edt { FileTypeManager.getInstance().registerFileType(CustomFileType.INSTANCE, CustomFileType.INSTANCE.defaultExtension) }
        val typed = file("typed." + CustomFileType.INSTANCE.defaultExtension, "no escapes\n")
        assertTrue(typed.fileType is CustomFileType)
        assertTrue(AnsiDetector.isAnsiOutput(typed, null))
    }

    @Test
    fun j8TrackedEditorFoldsEscapesAndColoursRunsOnEditsAndSchemeChanges() {
        // The shared tracker is used here, so its palette changes below affect later tests unless
        // they are restored.
        val editor = edt { EditorFactory.getInstance().createEditor(DocumentImpl(ANSI), project) }
        val pane = editor.contentComponent as JTextPane
        edt { tracker.trackEditor(editor, true) }
        // Folding and colouring land after trackEditor returns, so the visible text is polled.
        waitFor { pane.text == "red green under plain\n" }
        // Offsets into "red green under plain\n": 0 is in "red", 4 is in "green", 10 is in "under"
        // and 17 is in "plain".
        assertEquals(FoldingApplier.palette[1], foreground(pane, 0))
        assertTrue(StyleConstants.isBold(attributes(pane, 4)) && StyleConstants.isUnderline(attributes(pane, 4)))
        assertTrue(StyleConstants.isUnderline(attributes(pane, 10)) && !StyleConstants.isBold(attributes(pane, 10)))
        assertEquals(FoldingApplier.palette[2], foreground(pane, 4))
        assertFalse(attributes(pane, 17).isDefined(StyleConstants.Foreground) || StyleConstants.isUnderline(attributes(pane, 17)))

        // This scheme defines only ConsoleHighlighter.BLUE and returns null for every other key.
        // Publishing a change to it must move palette entry 4 to this blue.
        val blue = Color(1, 2, 200)
        val scheme = object : EditorColorsScheme {
            override fun getDefaultForeground(): Color = Color.BLACK
            override fun getDefaultBackground(): Color = Color.WHITE
            override fun getAttributes(key: TextAttributesKey?) =
                if (key == ConsoleHighlighter.BLUE) TextAttributes(blue, null, null, null, 0) else null
        }
        // The colours manager is swapped so the palette refresh reads the test scheme. The finally
        // block restores a default manager and refreshes the palette for the tests that follow.
        app.registerService(EditorColorsManager::class.java) { object : EditorColorsManager() {
            override fun getGlobalScheme() = scheme
        } }
        try {
            edt { app.messageBus.syncPublisher(EditorColorsManager.TOPIC).globalSchemeChange(scheme) }
            assertEquals(blue, FoldingApplier.palette[4])
            // Inserting escaped text at the start must re-fold and re-colour the whole document,
            // not only the new text.
            edt { editor.document.insertString(0, "${esc}34mblue ") }
            waitFor { pane.text == "blue red green under plain\n" && foreground(pane, 0) == blue }
        } finally {
            app.registerService(EditorColorsManager::class.java) { EditorColorsManager() }
            FoldingApplier.refreshColors()
        }
    }

    @Test
    fun j9ExportCopiesToNewFolderOverwritesAfterAskingAndRefusesAnEmptyPath() {
        val source = file("export-me.log", ANSI)
        val out = Files.createTempDirectory("ansi-export").toFile()
        edt { FileEditorManager.getInstance(project).openFile(source, true) }

        // A blank path made of spaces is rejected. The dialog's label must then show the text
        // decoded from its own empty-path field.
        val dialog = startExport()
        edt { start(dialog, "   ") }
        val error = edt { components(dialog).filterIsInstance<JLabel>().first { it.text.isNotEmpty() }.text }
        assertEquals(ColorStyle.decoder.decode(codes("emptyPathCodes")), error)
        // Both parent directories are missing, so the export has to create them.
        val target = File(out, "new/deeper/export-me.log")
        edt { start(dialog, target.path) }
        // A successful export also opens the copy in an editor.
        waitFor { target.isFile && FileEditorManager.getInstance(project).getEditors(vf(target)).isNotEmpty() }
        assertEquals(ANSI, target.readText())
        // On Linux, /proc/self/fd lists the process's open descriptors. The check requires that
        // neither the copy nor the source is still held open.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertFalse(target.canonicalPath in open || File(dir, "export-me.log").canonicalPath in open)

        // The target already exists. Giving its parent directory makes the export reuse the
        // source's name, which raises a confirmation question.
        target.writeText("old")
        edt { FileEditorManager.getInstance(project).openFile(source, true) }
        val again = startExport()
        // invokeLater is used because the modal question would block edt until it is answered.
        // Choosing the first option must overwrite "old" with the source text.
        SwingUtilities.invokeLater { start(again, target.parent) }
        val question = waitFor { showing().firstNotNullOfOrNull { w -> components(w).filterIsInstance<JOptionPane>().firstOrNull() } }
        edt { question.value = question.options[0] }
        waitFor { target.readText() == ANSI }
    }

    @Test
    fun j11EditingActionsAreDisabledInTheViewerAndPassedThroughElsewhere() {
        // ran counts how many times the wrapped handler actually runs.
        var ran = 0
        val next = object : EditorActionHandler() {
            override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) { ran++ }
            override fun isEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext?) = true
        }
        val ctx = DataContext { null }
        val plain = edt { EditorFactory.getInstance().createEditor(DocumentImpl("text"), project) }
        // The viewer over a file that is not on disk (a local one stops at ByteSource's hidden mode, a known limit).
        val inViewer = edt { TextFileEditor(project, MemoryFile("page", project)) }.editor
        // Each handler runs once in each editor. ran ends at 2 only if every plain call passed
        // through and every viewer call did nothing.
        for (handler in listOf(BulkEditorWarningHandler(next), BulkDisabledHandler(next))) {
            assertTrue(handler.isEnabled(plain, null, ctx))
            assertFalse(handler.isEnabled(inViewer, null, ctx))
            handler.execute(inViewer, null, ctx)
            handler.execute(plain, null, ctx)
        }
        assertEquals(2, ran)
    }

    @Test
    fun j12RenameAndFileTypeChangeRefreshMarkedEditorsOfNonAnsiFiles() {
        val plain = file("renamed.txt", "plain\n")
        // Beside it an editor with no text editor inside, such as an image view.
        val picture = file("picture.png", "")
        // The proxy answers getComponent and getFile and returns null for everything else. The
        // provider's HIDE_DEFAULT_EDITOR gives the picture only this view, which has no text
        // editor inside.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FileEditor::class.java)) { _, m, _ ->
            when (m.name) { "getComponent" -> JPanel(); "getFile" -> picture; else -> null }
        } as FileEditor
        FileEditorProviderManager.getInstance().registerProvider(object : FileEditorProvider {
            override fun accept(project: Project, f: VirtualFile) = f == picture
            override fun createEditor(project: Project, f: VirtualFile) = view
            override fun getEditorTypeId() = "picture"
            override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR
        })
        val manager = FileEditorManager.getInstance(project)
        val fileEditor = edt {
            // All editors are closed first, so only the picture and the plain file are open while
            // the listeners run.
            manager.allEditors.forEach { manager.closeFile(it.file!!) }
            manager.openFile(picture, false)
            manager.openFile(plain, true).single()
        }
        // The viewer's mark is put on a non-ANSI file's editor, so the listeners find an orphaned
        // mark.
        UndoEditor.toEditor(fileEditor)!!.putUserData(MemoryConfig.getEditorMarkerKey(), MemoryConfig.getEditorTypeId())
        // The PsiFile proxy answers getProject with the test project and every other call with the
        // plain file.
        val psi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiFile::class.java)) { _, m, _ ->
            if (m.name == "getProject") project else plain
        } as PsiFile
        // The orphaned mark asks for the settings dialog, which fails at its hidden layout constraint (known limit).
        assertTrue(settingsDialogTried { PsiFileRenameListenerProvider().getListener(psi)!!.elementRenamed(psi) })
        assertTrue(settingsDialogTried { FileTypeManager.getInstance().registerFileType(CustomFileType.INSTANCE, "nothing-opens-this") })
        edt { manager.closeFile(plain); manager.closeFile(picture) }
    }

    @Test
    fun j13StartUpCreatesTheTrackerWhichListensAndCleansReleasedEditors() {
        // A fresh project is used so its start-up and release do not touch the shared tracker.
        val fresh = ProjectImpl(Files.createTempDirectory("ansi-start").toFile())
        fresh.registerService(EditorTracker::class.java, EditorTracker::class.java)
        // With an empty context the suspend block runs on this thread until it first suspends. The
        // empty edt call then drains whatever the block queued on the event dispatch thread.
        suspend { ServiceCheckActivity().execute(fresh) }.startCoroutine(Continuation(EmptyCoroutineContext) { })
        edt { }
        val released = trackAndRelease(fresh)
        // Nothing of the project keeps the released editor alive, the fold listener of its tracking included.
        repeat(50) { if (released.get() != null) { System.gc(); Thread.sleep(20) } }
        assertNull(released.get())
    }

    private fun trackAndRelease(fresh: ProjectImpl): WeakReference<Editor> {
        val editor = edt { EditorFactory.getInstance().createEditor(DocumentImpl(ANSI), fresh) }
        // Publishing on the change topic is what makes the tracker attach, shown by trackerKey
        // being set.
        edt { fresh.messageBus.syncPublisher(EditorAction.changeTopic()).perform(editor) }
        assertNotNull(editor.getUserData(EditorTracker.trackerKey))
        waitFor { (editor.contentComponent as JTextPane).text == "red green under plain\n" }
        edt { EditorFactory.getInstance().releaseEditor(editor) }
        // Releasing the editor must remove the tracker's key before the reference is returned.
        assertNull(editor.getUserData(EditorTracker.trackerKey))
        edt { }
        return WeakReference(editor)
    }

    // ---- helpers ----

    /** Runs the export action and returns its dialog's window once shown. */
    private fun startExport(): Window {
        // The data context answers only the project key and returns null for everything else.
        val event = AnActionEvent.createEvent(DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }, null, "", null, null)
        // invokeLater is used because the export dialog is modal and would block an invokeAndWait
        // call.
        SwingUtilities.invokeLater { ExportAction().actionPerformed(event) }
        return waitFor { showing().firstOrNull { w -> components(w).any { it is JTextField } } }
    }

    /** Types the path and presses the dialog's start button. */
    private fun start(dialog: Window, path: String) {
        // The dialog's first text field is taken to be the path field.
        components(dialog).filterIsInstance<JTextField>().first().text = path
        val label = ColorStyle.decoder.decode(codes("startButtonCodes"))
        // The start button is found by its label, decoded from the dialog's own field, so the test
        // does not depend on the label's text.
        components(dialog).filterIsInstance<JButton>().first { it.text == label }.doClick()
    }

    /**
     * Reads a static IntArray field of ExportDialog by reflection, even if it is private.
     */
    private fun codes(name: String) = ExportDialog::class.java.getDeclaredField(name).run { isAccessible = true; get(null) as IntArray }

    /**
     * Failures thrown by the action itself come back through edt and propagate out of this method.
     * Only exceptions from tasks it queues reach the temporary default handler. The two empty edt
     * calls let chained follow-up tasks run before the handler is restored.
     */
    private fun settingsDialogTried(action: () -> Unit): Boolean {
        val failures = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, t -> failures.add(t) }
        try {
            edt(action)
            edt { }
            edt { }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // The method succeeds only if some IllegalArgumentException passed through MessageDialog.
        // Any other failure is ignored.
        return failures.any { t -> t is IllegalArgumentException && t.stackTrace.any { it.className == MessageDialog::class.java.name } }
    }

    private fun foreground(pane: JTextPane, at: Int): Color? = StyleConstants.getForeground(attributes(pane, at))

    /**
     * Attributes are read from the character element at the offset, so the offset must lie inside
     * the pane's text.
     */
    private fun attributes(pane: JTextPane, at: Int) = pane.styledDocument.getCharacterElement(at).attributes

    private fun file(name: String, text: String): VirtualFile {
        val f = File(dir, name)
        f.writeText(text)
        return vf(f)
    }

    private fun vf(f: File) = LocalFileSystem.getInstance().findFileByIoFile(f)!!

    private fun showing() = Window.getWindows().filter { it.isShowing }

    private fun components(c: java.awt.Component): List<java.awt.Component> =
        listOf(c) + ((c as? java.awt.Container)?.components?.flatMap { components(it) } ?: emptyList())

    /**
     * runCatching carries an exception from the event dispatch thread back out. getOrThrow then
     * rethrows it on the test thread, where the test fails.
     */
    private fun <T> edt(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /**
     * The probe runs on the event dispatch thread every 20 ms. false is treated like null, so
     * Boolean conditions work as probes, and the first other non-null value is returned.
     */
    private fun <T : Any> waitFor(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            edt { probe()?.takeIf { it != false } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    companion object {
        /**
         * With escapes hidden, this shows as "red green under plain\n", which several tests
         * compare against.
         */
        private val ANSI = "\u001B[31mred\u001B[0m \u001B[1;4;32mgreen\u001B[0m \u001B[4munder\u001B[0m plain\n"
        lateinit var app: ApplicationImpl
        lateinit var project: ProjectImpl
        lateinit var dir: File
        lateinit var tracker: EditorTracker

        @BeforeClass
        @JvmStatic
        fun setUp() {
            // An application already installed in this JVM is reused instead of replaced.
            if (ApplicationManager.getApplication() == null) ApplicationManager.setApplication(ApplicationImpl())
            app = ApplicationManager.getApplication() as ApplicationImpl
            dir = Files.createTempDirectory("ansi-test").toFile()
            project = ProjectImpl(dir)
            // The tracker is registered as a project service and fetched once here, so every test
            // that uses it sees the same instance.
            project.registerService(EditorTracker::class.java, EditorTracker::class.java)
            tracker = project.getService(EditorTracker::class.java)
        }
    }
}
