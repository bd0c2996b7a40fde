/*
 * The find-all results of one file, shown in a Find tool window tab: the matches a LoadTask collects, a toolbar
 * that loads the next or previous matches and suspends the load, and a spinner while it runs. Choosing a result
 * hands it to the provider. The UI is built only when rootComponent is first read.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane

class HistoryPanel(private val file: VirtualFile, private val project: Project, private val provider: ResultProvider) {
    /**
     * Written by startLoadInMode on the caller's thread and read by showProgress, results and the
     * toolbar actions; only the task held here may update the list.
     */
    @Volatile
    var currentTask: LoadTask? = null
        private set
    var content: Content? = null

    val results: List<FindMatch>?
        get() = currentTask?.results

    private val listModel = CollectionListModel<FindMatch>()
    private val list by lazy { JBList(listModel) }
    private val busyIcon by lazy { BusyIcon(this) }
    private val status by lazy { JLabel() }
    private val toolbar: ActionToolbar by lazy {
        val group = DefaultActionGroup(FindNextPrevAction(false, this), FindNextPrevAction(true, this), SuspendAction(this))
        ActionManager.getInstance().createActionToolbar(toolbarPlace, group, false)
    }

    /**
     * A result is handed to the provider only once the selection stops adjusting and a value is
     * selected. The toolbar targets the list so its actions are updated against it.
     */
    val rootComponent: JComponent by lazy {
        list.addListSelectionListener { e ->
            val match = list.selectedValue
            if (!e.valueIsAdjusting && match != null) provider.processItem(match, project, file)
        }
        toolbar.setTargetComponent(list)
        val side = JPanel(BorderLayout())
        side.add(toolbar.component, BorderLayout.NORTH)
        side.add(busyIcon, BorderLayout.SOUTH)
        val root = JPanel(BorderLayout())
        root.add(side, BorderLayout.WEST)
        root.add(JScrollPane(list), BorderLayout.CENTER)
        root.add(status, BorderLayout.SOUTH)
        root
    }

    /** Loads the matches of model from document: on this thread, or with async on a pooled thread while the UI follows. */
    fun startLoadInMode(model: FindModel, document: SearchDocument, async: Boolean) {
        // The older task stops at its next page. Its listener may still fire, but showProgress
        // ignores it because currentTask no longer points to it.
        abortTask()
        if (!async) {
            // With no listener the scan runs on the calling thread and this method does not
            // refresh the list, spinner or status.
            currentTask = LoadTask(model, project, document, null).also { it.run() }
            return
        }
        lateinit var task: LoadTask
        // lateinit lets the listener refer to the task it is given to. LoadTask calls the listener
        // on the pooled thread, so the UI work is posted to the event thread.
        task = LoadTask(model, project, document) { ApplicationManager.getApplication().invokeLater { showProgress(task) } }
        currentTask = task
        // Clears the list and shows the spinner before the first page is scanned.
        showProgress(task)
        ApplicationManager.getApplication().executeOnPooledThread(task)
    }

    fun abortTask() {
        currentTask?.cancel()
    }

    /** Whether more matches may lie past the last (forward) or before the first result, with the file still open. */
    fun canNavigate(forward: Boolean): Boolean {
        val task = currentTask ?: return false
        if (!task.isFinished || task.results.isEmpty()) return false
        val model = task.model
        // For example, a first forward load over the whole file (-1,-1,-1,-1) that hit its cap
        // allows forward, but not backward, since its startPage is -1. A later load starting at
        // page 12 allows backward.
        val more = if (forward) {
            model.isForward && (task.isTruncated || task.isCancelled) || model.endPage != -1L
        } else {
            !model.isForward && (task.isTruncated || task.isCancelled) || model.startPage > 0 || model.startPage == 0L && model.startOffset > 0
        }
        // The provider is asked with false here and with true in loadMore; a null document
        // disables both directions.
        return more && provider.createDocument(false, project, file) != null
    }

    /** Loads the matches after the last (forward) or before the first result, with the same settings. */
    fun loadMore(forward: Boolean) {
        val task = currentTask ?: return
        val document = provider.createDocument(true, project, file)
        if (document == null) {
            status.text = EditorBundle.message(noSourceMessage)
            return
        }
        val next = try {
            // Copying keeps the current task's model unchanged, so the shown results still match
            // their own range until the new task replaces them.
            task.model.copy().withForward(forward)
        } catch (e: CloneNotSupportedException) {
            status.text = EditorBundle.message(cloneErrorKey)
            return
        }
        if (forward) {
            val edge = task.results.last()
            // If the last match ends at page 12, offset 40, the range becomes (12, 40, -1, -1),
            // and inRange drops matches on page 12 that start before offset 40. The new task's
            // results replace the list rather than adding to it.
            next.setRange(edge.end.position, edge.end.count, -1, -1)
        } else {
            val edge = task.results.first()
            next.setRange(-1, -1, edge.start.position, edge.start.count)
        }
        startLoadInMode(next, document, true)
    }

    private fun showProgress(task: LoadTask) {
        // Drops progress from a task that a newer load has replaced.
        if (task !== currentTask) return
        listModel.replaceAll(task.results)
        busyIcon.refreshVisibility()
        toolbar.updateActionsImmediately()
        // Empty while running, then not-found, a trimmed count when the cap or a cancel stopped
        // the scan early, or the full count.
        status.text = when {
            !task.isFinished -> ""
            task.results.isEmpty() -> EditorBundle.message(notFoundKey)
            task.isTruncated || task.isCancelled -> EditorBundle.message(trimmedKey, task.results.size)
            else -> EditorBundle.message(doneKey, task.results.size)
        }
    }

    companion object {
        /**
         * Each text is decoded once, when the companion is first used.
         */
        val toolbarPlace: String = StringDecoder.decode(TextCodec.placeholder(700))
        val noSourceMessage: String = StringDecoder.decode(TextCodec.placeholder(701))
        val noRevisionMessage: String = StringDecoder.decode(TextCodec.placeholder(702))
        val cloneErrorKey: String = StringDecoder.decode(TextCodec.placeholder(703))
        val trimmedKey: String = StringDecoder.decode(TextCodec.placeholder(704))
        val loadErrorKey: String = StringDecoder.decode(TextCodec.placeholder(705))
        val doneKey: String = StringDecoder.decode(TextCodec.placeholder(706))
        val readErrorKey: String = StringDecoder.decode(TextCodec.placeholder(707))
        val notFoundKey: String = StringDecoder.decode(TextCodec.placeholder(708))
        val emptyKey: String = StringDecoder.decode(TextCodec.placeholder(709))
        val singleRevisionKey: String = StringDecoder.decode(TextCodec.placeholder(710))
        val rangeKey: String = StringDecoder.decode(TextCodec.placeholder(711))
        val multiRevisionKey: String = StringDecoder.decode(TextCodec.placeholder(712))
        val helpKey: String = StringDecoder.decode(TextCodec.placeholder(713))
        val displayNameKey: String = StringDecoder.decode(TextCodec.placeholder(714))
    }
}
