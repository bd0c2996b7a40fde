/*
 * Keeps per-project track of text editors that AnsiDetector accepts, attaching document and
 * folding listeners to them and handing them to FoldingApplier for background highlighting.
 * Construction does application-wide setup once per process through the shared initialized flag.
 * It then subscribes project message-bus listeners whose forwarders call back into this tracker.
 * Most entry points run only when LicenseChecker.checkLicense gives the same LicenseStatus as
 * LicenseStatus.of(24). Opening editors, file-open events and forwarders all end in trackEditor,
 * which stores the document listener on the editor under trackerKey.
 */
package app.editor.text

import com.intellij.ide.FrameStateListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileDocumentManagerListener
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.BiConsumer

class EditorTracker(private val project: Project) : Disposable {
    val foldApplier = FoldingApplier(project)
    /**
     * Connected without a parent disposable, so it stays live until dispose disconnects it; the
     * two connections made in init have this tracker as parent instead.
     */
    private val busConnection = project.messageBus.connect()
    val trackedEditors = mutableListOf<FileEditor>()

    init {
        // getAndSet lets only a constructor call that finds the flag false run this block; its
        // listeners are parented to the Application, so they outlive any single project.
        if (!initialized.getAndSet(true)) {
            EditorPosition.install()
            val app = ApplicationManager.getApplication()
            val factory = EditorFactory.getInstance()
            factory.addEditorFactoryListener(EditorLifecycleListener(), app)
            app.messageBus.connect().subscribe(FrameStateListener.TOPIC, FrameActivationListener())
            factory.eventMulticaster.addCaretListener(CaretMoveListener(), app)
            LicenseChecker.checkLicense(false)
        }

        ToggleEditorAction.refreshState()

        project.messageBus.connect(this).subscribe(
            EditorAction.changeTopic(), EditorChangeForwarder(this)
        )

        project.messageBus.connect(this).subscribe(
            FileOpenedSyncListener.TOPIC, FileOpenSyncListener(this)
        )

        // Open editors are tracked and highlighted at construction only when the non-strict check
        // matches; otherwise editors are tracked later as files open.
        if (LicenseStatus.of(LicenseChecker.checkLicense(false)) == LicenseStatus.of(24)) {
            initEditors()
        }

        registerConnectionListeners()
    }

    private fun registerConnectionListeners() {
        busConnection.subscribe(EditorChangeHandler.topic(), EditorSwitcher())
        // Shared colours are refreshed before re-highlighting every open editor, so applyFolds
        // works with the updated colours.
        busConnection.subscribe(EditorColorsManager.TOPIC, EditorColorsListener {
            FoldingApplier.refreshColors()
            applyFolds(FileEditorManager.getInstance(project).allEditors)
        })
        busConnection.subscribe(FileTypeManager.TOPIC, FileTypeForwarder(this))
        busConnection.subscribe(FileListener.TOPIC, FileSelectionForwarder(this))
        busConnection.subscribe(FileDocumentManagerListener.TOPIC, FileContentWatcher(this))
    }

    /**
     * Text editors with a file pass their own Editor and file; other editors pass only if
     * UndoEditor reports them editor-backed, and then the file may be null. Editors matching
     * neither case are skipped.
     */
    fun forEachEditor(consumer: BiConsumer<Editor, VirtualFile?>) {
        for (editor in FileEditorManager.getInstance(project).allEditors) {
            if (editor is TextEditor && editor.file != null) {
                consumer.accept(editor.editor, editor.file!!)
            } else if (UndoEditor.isEditorBacked(editor)) {
                consumer.accept(UndoEditor.toEditor(editor)!!, editor.file)
            }
        }
    }

    private fun initEditors() {
        val fileEditorManager = FileEditorManager.getInstance(project)
        for (editor in fileEditorManager.allEditors) {
            val file = editor.file
            // Checks run in order: the editor must be ANSI output, ANSI files also need the strict
            // checkLicense(true) to match, and undo editors are excluded. Editors that pass are
            // tracked with apply true, so highlighting starts at once.
            if (!AnsiDetector.isAnsiOutput(file, editor)) continue
            if (AnsiDetector.isAnsiFile(file, null) &&
                LicenseStatus.of(LicenseChecker.checkLicense(true)) != LicenseStatus.of(24)) continue
            if (UndoEditor.isUndoEditor(editor)) continue

            trackEditor(UndoEditor.asEditor(editor)!!, true)
        }
    }

    private fun applyFolds(editors: Array<FileEditor>) {
        // Returns early on an empty array or a failed non-strict check; otherwise each accepted
        // editor goes to foldApplier.highlightInBackground.
        if (editors.isEmpty() || LicenseStatus.of(LicenseChecker.checkLicense(false)) != LicenseStatus.of(24)) return

        for (editor in editors) {
            if (!AnsiDetector.isAnsiOutput(editor.file, editor)) continue
            if (UndoEditor.isUndoEditor(editor)) continue

            foldApplier.highlightInBackground(UndoEditor.toEditor(editor)!!)
        }
    }

    private fun scheduleRefresh(editors: Array<FileEditor>) {
        if (editors.isEmpty()) return

        // Orphaned means a marked editor whose file is no longer an ANSI file; an unmarked target
        // is an ANSI file whose editor is unmarked. For example, one of each sets both flags, and
        // the loop breaks because later entries can change nothing.
        var hasOrphanedMarks = false
        var hasUnmarkedTargets = false
        for (entry in editors) {
            if (UndoEditor.isUndoEditor(entry)) continue

            val isMarked = AnsiDetector.isMarkedEditor(entry)
            val isTarget = AnsiDetector.isAnsiFile(entry.file, null)
            if (isMarked && !isTarget) {
                hasOrphanedMarks = true
            } else if (isTarget && !isMarked) {
                hasUnmarkedTargets = true
            }
            if (hasUnmarkedTargets && hasOrphanedMarks) break
        }

        // Unmarked targets require the strict check; if it fails, no dialog is shown even when
        // orphaned marks exist.
        if (hasUnmarkedTargets && LicenseStatus.of(LicenseChecker.checkLicense(true)) != LicenseStatus.of(24)) return
        if (hasUnmarkedTargets || hasOrphanedMarks) {
            val app = ApplicationManager.getApplication()

            // The dialog is deferred with invokeLater onto the UI event queue.
            app.invokeLater(Companion::showSettings)
        }
    }

    fun onEditorFile(editor: Editor, file: VirtualFile) {
        // no-op
    }

    /**
     * The folding listener is added first, then a document listener that is also stored under
     * trackerKey. Each call registers a new listener, and the key holds only the latest one.
     */
    fun trackEditor(editor: Editor, apply: Boolean) {
        addFoldingListener(editor)
        val listener = DocumentChangeListener(this, editor)
        editor.document.addDocumentListener(listener)
        editor.putUserData(trackerKey, listener)
        if (apply) {
            foldApplier.highlightInBackground(editor)
        }
    }

    private fun addFoldingListener(editor: Editor) {
        val model = editor.foldingModel
        // Only FoldingModelEx accepts a listener with a parent disposable; other models get no
        // fold listener. Its parent is disposed with the editor, which removes it on release.
        if (model !is FoldingModelEx) return
        val listener = FoldStateListener(model)
        val parent = Disposer.newDisposable()
        EditorUtil.disposeWithEditor(editor, parent)
        model.addListener(listener, parent)
    }

    override fun dispose() {
        busConnection.disconnect()
    }

    companion object {
        // Encoded name of the user-data key that holds an editor's document listener
        val codesA = intArrayOf(
            62, 7, 72, 8, 42, 38, 39, 40, 62, 7, 56, 20, 2, 25, 9, 38, 56,
            56, 36, 25, 39, 33, 6, 56, 72, 38, 2, 25, 56, 33, 52, 56, 62, 8,
            3, 38, 56, 57, 37, 19, 37, 62, 28, 38, 72, 38, 39, 25, 23, 20, 56,
            8, 52, 4, 68, 7, 37, 4, 23, 36)
        val codesB = intArrayOf(
            52, 40, 68, 64, 6, 64, 72, 38, 56, 25, 37, 62, 6, 40, 68, 8, 56,
            25, 39, 19, 23, 7, 58, 6, 2, 5, 36, 20, 2, 19, 39, 7, 58, 31, 58,
            2, 62, 62, 72, 56, 62, 40, 52, 36, 63, 20, 72, 4, 68, 8, 9, 9, 23,
            22, 52, 72, 23, 17, 55, 59, 51, 28)
        /**
         * Key.create returns a distinct key for each call, so every reader and writer must use
         * this one shared instance.
         */
        val trackerKey: Key<Any> =
            Key.create(StringDecoder.decodeBytes(codesA))

        /**
         * Shared by every project's tracker in the process.
         */
        var initialized = AtomicBoolean(false)

        @JvmStatic
        fun getProject(tracker: EditorTracker) = tracker.project

        @JvmStatic
        fun applyFoldsFor(tracker: EditorTracker, editors: Array<FileEditor>) = tracker.applyFolds(editors)

        @JvmStatic
        fun scheduleRefresh(tracker: EditorTracker, editors: Array<FileEditor>) = tracker.scheduleRefresh(editors)

        private fun showSettings() {
            val keys = MessageDialog.bodyCodes
            val buttons = MessageDialog.buttonCodes
            MessageDialog(MessageDialog.titleCodes, keys, buttonKeys = buttons).show()
        }
    }
}
