/*
 * Opens an editor tab that shows a file through a FileSearchSession rendered into an in-memory
 * document. Construction runs in a fixed order. It creates an empty document, opens the session on
 * the file, wraps the document in an EditorHistoryController, attaches a FindController, and then
 * registers the caret and page-load listeners. If the file cannot be opened, the user is warned
 * and the tab is closed later. The caret's line and column are the only state saved and restored.
 * dispose releases the controller, the session and the view, and drops the file's hard document
 * reference.
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import java.io.FileNotFoundException
import javax.swing.JComponent

class TextFileEditor(
  override val project: Project,
  private val file: VirtualFile
) : UserDataHolderBase(), PreviewEditor {

  /**
   * These fields are set one after another in init. If FileSearchSession throws
   * FileNotFoundException, all three stay null, which is why dispose checks fileModel, editorView
   * and presenter before using them.
   */
  internal var fileModel: SearchSession? = null
    private set
  internal var editorView: EditorHistoryController? = null
    private set
  internal var presenter: SearchView? = null
    private set

  init {
    val pageSize = SystemPropertyReader.pageSize
    val lookahead = SystemPropertyReader.lookahead
    // The document is built first because EditorHistoryController needs it as its backing text.
    val document = createDocument()
    try {
      fileModel = FileSearchSession(file, pageSize, lookahead)
      // The view takes its own source from the session, while the FindController below receives
      // one from a second createSource call.
      editorView = EditorHistoryController(document, fileModel!!.createSource(), project, createEditorHostAdapter())
      // Stores a marker under firstKey and this editor under secondKey, so code holding only the
      // view can reach the owning editor.
      editorView!!.putUserData(PreviewEditor.firstKey, Any())
      editorView!!.putUserData(PreviewEditor.secondKey, this)
      val source = fileModel!!.createSource()!!
      presenter = FindController(this, source, UsageTabFactory())
      // Listeners are added only after the presenter exists, so callbacks never see a half-built
      // editor.
      editorView!!.addCaretListener(CaretMovementListener(this))
      fileModel!!.addListener(PageLoadListener(this))
      editorView!!.repaintOverlay()
    } catch (e: FileNotFoundException) {
      LOG.warn(e)
      // The view may not exist yet if the file could not be opened
      editorView?.requestRebuild()
      Messages.showWarningDialog(EditorBundle.message(warningMessageKey), EditorBundle.message(warningTitleKey))
      // The tab cannot close itself while its constructor is still running.
      scheduleClose()
    }
  }

  fun scheduleClose() {
    // invokeLater queues the close on the event thread, so it runs after the current call stack,
    // including this constructor, has finished.
    ApplicationManager.getApplication().invokeLater { FileEditorManager.getInstance(project).closeFile(file) }
  }

  override val searchView: SearchView?
    get() = presenter

  override fun getComponent(): JComponent {
    return editorView!!.component
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return editorView!!.editor.contentComponent
  }

  override fun getName(): String {
    return EditorTexts.editorName()
  }

  /**
   * Only an EditorPosition moves the caret. Any other state type is ignored without error.
   */
  override fun setState(state: FileEditorState) {
    if (state is EditorPosition) {
      editorView!!.setCaretPosition(state.caretPage, state.caretOffset)
    }
  }

  /**
   * The level is ignored, and every level saves the same caret line and column.
   */
  override fun getState(level: FileEditorStateLevel): FileEditorState {
    val state = EditorPosition()
    state.caretPage = editorView!!.caretPage
    state.caretOffset = editorView!!.caretOffset
    return state
  }

  /**
   * Always reports no unsaved changes, so the platform never prompts to save this tab.
   */
  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  /**
   * No property change events are ever fired, so registered listeners are not kept.
   */
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  /**
   * The presenter is handled first, then the session is disposed, and the view is released last.
   */
  override fun dispose() {
    if (presenter != null) {
      presenter!!.cancelSearch()
    }
    if (fileModel != null) {
      Disposer.dispose(fileModel!!)
    }
    editorView?.dispose()
    // Clears the file's strong reference to its document, so the file no longer keeps a document
    // alive after the tab closes.
    file.putUserData(FileDocumentManagerImpl.HARD_REF_TO_DOCUMENT_KEY, null)
  }

  /**
   * Each read calls createSource again rather than returning a stored source.
   */
  override val panel: SearchDocument
    get() = fileModel!!.createSource()!!

  override val controller: EditorHistoryController
    get() = editorView!!

  override fun setOpenRequest(match: FindMatch?) {
    editorView!!.selectRange(match!!)
  }

  override val currentPage: Long
    get() = editorView!!.caretPage

  override val currentOffset: Int
    get() = editorView!!.caretOffset

  override val editor: EditorEx
    get() = editorView!!.editor

  override fun getFile(): VirtualFile {
    return file
  }

  /**
   * Each read wraps this editor in a new DocumentSaveHost.
   */
  override val pageView: EditorFileSource
    get() = DocumentSaveHost(this)

  /**
   * The page count is the session's size.
   */
  override val pageCount: Int
    get() = fileModel!!.size

  fun createDocument(): DocumentEx {
    // Starts empty; the text is supplied later through the session and view.
    val document = DocumentImpl("", false, false) as DocumentEx
    // Marks the document as not reloadable, so the file document manager does not replace its
    // contents from disk.
    document.putUserData(FileDocumentManagerImpl.NOT_RELOADABLE_DOCUMENT_KEY, Any())
    // Undo is turned off, so text written into the document cannot be undone in the editor.
    UndoUtil.disableUndoFor(document)
    return document
  }

  fun createEditorHostAdapter(): DataStore {
    return PageSource(this)
  }

  companion object {
    val firstText: String = StringDecoder.getEncodedString(intArrayOf(52, 38, 6, 40, 52, 36, 2, 33, 62, 4, 21, 38, 62, 49, 62, 25, 39, 38, 36, 4, 3, 38, 63, 4,
        63, 57, 2, 25, 23, 8, 36, 19, 37, 36, 21, 38, 62, 6, 36, 4, 52, 20, 72, 20, 56, 40, 37, 33, 62, 4, 9, 38,
        37, 62, 68, 40, 68, 7, 39, 8, 38, 38, 39, 62, 56, 56, 36, 40, 2, 7, 6, 33, 62, 4, 55, 38, 2, 4,
        56, 7, 56, 62, 6, 19, 56, 57, 63, 25, 23, 7, 68, 33, 58, 38, 36, 3, 6, 4, 6, 62, 23, 40, 52, 73,
        37, 20, 56, 4, 21, 38, 52, 25, 2, 8, 38, 38, 2, 56, 68, 40, 68, 20, 38, 38, 56, 3, 68, 19, 6, 6,
        38, 38, 36, 3, 52, 31, 2, 8, 68, 4, 33, 38, 23, 19, 23, 36, 23, 57, 2, 4, 2, 36, 51, 38, 62, 6,
        68, 40, 37, 36, 62, 59))
    val secondText: String = StringDecoder.getEncodedString(intArrayOf(36, 38, 2, 40, 37, 36, 72, 33, 63, 4, 38, 38, 37, 49, 56, 25, 39, 38, 63, 4, 9, 38, 23, 4, 23, 57, 39, 25, 62, 8, 72, 19, 23, 36, 3, 38, 63, 8, 37, 25, 52, 8, 36, 38, 37, 4, 21, 38, 39, 39, 56, 40, 37, 36, 68, 7, 72, 25, 37, 7, 63, 33))
    val thirdText: String = StringDecoder.getEncodedString(intArrayOf(36, 38, 36, 40, 36, 36, 37, 33, 39, 4, 21, 38, 63, 49, 63, 25, 39, 38, 2, 4, 58, 38, 6, 4, 23, 57, 2, 25, 72, 8, 63, 19, 39, 36, 3, 38, 37, 6, 37, 4, 23, 20, 72, 20, 62, 40, 37, 33, 68, 4, 28, 38, 72, 62, 37, 40, 2, 7, 36, 8, 55, 38, 72, 62, 52, 56, 52, 40, 36, 7, 68, 33, 6, 4, 21, 38, 56, 4, 72, 7, 52, 62, 52, 19, 36, 57, 68, 25, 52, 7, 37, 33, 21, 38, 6, 3, 62, 4, 62, 62, 68, 40, 68, 73, 23, 20, 2, 4, 33, 38, 36, 20, 36, 4, 39, 40, 39, 36, 39, 62, 68, 56, 9, 38, 37, 25, 2, 20, 33, 38, 37, 39, 6, 19, 72, 36, 56, 59, 23, 25, 62, 7, 36, 33, 38, 38, 23, 7, 39, 19, 72, 39))
    val fourthText: String = StringDecoder.getEncodedString(intArrayOf(72, 38, 39, 40, 23, 36, 72, 33, 37, 4, 55, 38, 68, 49, 72, 25, 36, 38, 6, 4, 38, 38, 68, 4, 52, 57, 36, 25, 6, 8, 39, 19, 68, 36, 51, 38, 39, 8, 37, 25, 2, 8, 52, 38, 36, 4, 3, 38, 36, 62, 68, 40, 39, 7, 72, 8, 38, 38, 72, 62, 72, 56, 56, 40, 36, 7, 6, 33, 2, 4, 55, 38, 72, 4, 52, 7, 68, 62, 37, 19, 56, 57, 23, 25, 2, 7, 72, 33))
    /**
     * Used with warningTitleKey as EditorBundle keys for the dialog shown when the file cannot be
     * opened.
     */
    val warningMessageKey: String = StringDecoder.getEncodedString(intArrayOf(37, 38, 23, 40, 23, 36, 72, 33, 36, 4, 55, 38, 6, 49, 72, 25, 23, 38, 2, 4, 55, 38, 62, 4, 6, 57, 2, 25, 6, 8, 72, 19, 56, 36, 3, 38, 62, 6, 52, 4, 2, 20, 52, 20, 6, 40, 72, 33, 39, 4, 3, 38, 56, 62, 36, 40, 36, 7, 6, 8, 51, 38, 52, 19, 63, 64, 63, 4, 23, 7, 9, 38, 36, 49, 37, 25, 36, 38, 63, 4, 58, 38, 68, 3, 2, 4, 56, 62, 72, 40, 72, 73, 2, 20, 72, 4, 55, 38, 37, 49, 56, 25, 36, 38, 72, 4, 21, 38, 37, 7, 52, 19, 6, 8, 3, 38, 6, 49, 56, 19, 72, 73, 36, 7, 72, 57))
    val warningTitleKey: String = StringDecoder.getEncodedString(intArrayOf(37, 38, 39, 40, 68, 36, 36, 33, 62, 4, 58, 38, 36, 49, 68, 25, 39, 38, 36, 4, 58, 38, 62, 4, 2, 57, 23, 25, 37, 8, 62, 19, 6, 36, 51, 38, 36, 8, 72, 25, 62, 8, 6, 38, 52, 4, 28, 38, 6, 39, 56, 40, 52, 36, 62, 7, 6, 25, 72, 7, 37, 33))
    private val LOG: Logger = Logger.getInstance(TextFileEditor::class.java)
  }
}

internal fun getFileModelOf(e: TextFileEditor) = e.fileModel
internal fun getEditorViewOf(e: TextFileEditor) = e.editorView
internal fun getPresenterOf(e: TextFileEditor) = e.presenter
internal fun getProjectOf(e: TextFileEditor) = e.project
internal fun getFileOf(e: TextFileEditor) = e.getFile()
