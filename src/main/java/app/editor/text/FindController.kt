/*
 * Runs an incremental find bar over a paged document, where positions are a page number plus an
 * offset. The controller builds a SearchReplaceComponent from its own actions and toggles, and
 * starts searches as FindModel requests. Each request runs as a ContinuousSearch on a pooled
 * thread and reports back through the SearchCallback methods. Those callbacks hop to the UI thread
 * with invokeLater before they touch the status text, the highlight or the hints. `options` holds
 * the latest task and is shared by navigation, cancel and close logic. The result list's selection
 * decides where the next or previous step starts.
 */
package app.editor.text

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.find.SearchReplaceComponent
import com.intellij.find.impl.RegExHelpPopup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.DefaultCustomComponentAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.CollectionListModel
import com.intellij.ui.EditorNotifications
import com.intellij.ui.LightweightHint
import com.intellij.ui.components.JBList
import java.io.IOException
import javax.swing.JComponent

/**
 * keys supplies the project, file, editor, current page and offset. document is the
 * SearchDocument handed to every search. editorProvider is used only by executeSearch to create the editor
 * that runs a search.
 */
class FindController(override val keys: PreviewEditor, val document: SearchDocument, val editorProvider: EditorProvider) :
    SearchView, SearchCallback {
    /**
     * Latest search task, or null before the first launch. launchSearchTask replaces it, and
     * isSearching, closeOrStop, onQueryChanged and tryReuseResults read its finished and cancelled flags.
     */
    override var options: ContinuousSearch? = null
    /**
     * Its selected index is the anchor for stepping: stepToMatch moves it, onCaretChanged clears
     * it, and buildSearchParams starts the next search from the selected match.
     */
    lateinit var resultList: JBList<FindMatch>
    lateinit var nextOccurrenceAction: NextPrevOccurrenceAction
    lateinit var previousOccurrenceAction: NextPrevOccurrenceAction
    lateinit var findAllAction: FindAllAction
    lateinit var findAllBelowAction: SearchDirectionAction
    lateinit var findAllAboveAction: SearchDirectionAction
    lateinit var caseToggle: FindOptionCheckboxAction
    lateinit var wholeWordToggle: FindOptionCheckboxAction
    lateinit var regexToggle: FindOptionCheckboxAction
    lateinit var statusTextAction: FindStatusTextAction
    /**
     * Built in buildSearchComponent from the actions created in createActions, so it must not be
     * touched before init has run both.
     */
    override lateinit var searchComponent: SearchReplaceComponent
    /**
     * Text shown by the status action, changed only through updateStatusMessage or cleared by
     * expireStatus().
     */
    override var statusMessage: String = ""
        private set
    /**
     * True when statusMessage is empty, which lets expireStatus() return at once.
     */
    var statusEmpty: Boolean = false
    /**
     * When statusMessage was last set; expireStatus() only wipes a message older than statusResetDelay.
     */
    var statusTime: Long = 0L
    /**
     * Set by showFinalStatus after a finished search found a match. The next stepToMatch call
     * that finds no list step consumes it and tries tryReuseResults.
     */
    var findPending: Boolean = false
    /**
     * Last time onMatchFound posted a progress update; used to throttle those updates.
     */
    var lastProgressTime: Long = System.currentTimeMillis()

    /**
     * Order matters: the component is built from the actions made by createActions, and the listener
     * is attached to that component, so any reordering hits an uninitialized lateinit property.
     */
    init {
        createActions()
        buildSearchComponent()
        registerListener()
        resultList = createResultList()
        findPending = false
        statusMessage = ""
        statusEmpty = true
        statusTime = System.currentTimeMillis()
    }

    /**
     * Installs the search bar as the editor header, focuses its search field and selects the
     * existing text so that typing replaces it.
     */
    override fun showBar() {
        keys.editor.setHeaderComponent(searchComponent)
        searchComponent.requestFocusInTheSearchFieldAndSelectContent(
            keys.project
        )
        searchComponent.searchTextComponent.selectAll()
    }

    /**
     * Builds a request from the current field text and toggles for the page range start..end, with
     * -1 for both offsets and at most 100 results, then hands it to executeSearch.
     */
    override fun findAllInRange(start: Long, end: Long, forward: Boolean) {
        executeSearch(
            FindModel().withSearchText(searchComponent.searchTextComponent.text)
                .withForward(forward)
                .setRange(start, -1, end, -1)
                .withCaseSensitive(caseToggle.selected)
                .withWholeWord(wholeWordToggle.selected)
                .withRegex(regexToggle.selected)
                .withMaxResults(100)
        )
    }

    /**
     * Refreshes editor notifications first, then creates an editor for the current file, titled
     * with the file name, and starts the search on it against the shared SearchDocument.
     */
    fun executeSearch(model: FindModel) {
        updateNotifications()
        editorProvider.createEditor(
            keys.project,
            keys.file,
            keys.file.name
        )
            .startLoadInMode(model, document, true)
    }

    /**
     * Steps to the neighbouring entry in the result list when there is one. Otherwise it falls
     * back to a new search, or to a reuse of the last one, from the current page and offset.
     */
    override fun stepToMatch(forward: Boolean) {
        val page = keys.currentPage
        val offset = keys.currentOffset
        val index = findMatchIndex(forward, page, offset, resultList)
        // -1 means no list step exists in this direction, for example when the list is empty or
        // the selection is already at its end.
        if (index == -1) {
            var reused = false
            val params = buildSearchParams(forward)
            // findPending is reset before the reuse attempt, so a failed attempt still leaves the
            // next press to start a plain search.
            if (findPending) { // second press
                findPending = false
                reused = tryReuseResults(params)
            }
            if (!reused) {
                launchSearchTask(params)
            }
        } else {
            resultList.selectedIndex = index
            updateStatusMessage("")
        }
    }

    /**
     * Does nothing for an empty search text. Otherwise it cancels the running task, so only one
     * ContinuousSearch reports to this controller at a time, and starts the new one on a pooled
     * thread.
     */
    fun launchSearchTask(model: FindModel) {
        if (StringUtil.isEmpty(model.searchText)) {
            return
        }
        cancelSearchTask()
        updateNotifications()
        // The controller itself is the callback, so every report below comes from the pooled
        // thread and has to reach Swing through invokeLater.
        options = ContinuousSearch(model, keys.project, document, this)
        ApplicationManager.getApplication().executeOnPooledThread(options!!)
    }

    fun updateNotifications() {
        EditorNotifications.getInstance(keys.project).updateAllNotifications()
    }

    /**
     * Returns true only when the last task has finished, found something and ran with exactly the
     * same text, flags, direction and range as model. In that case a copy of model is launched over the
     * widened range.
     */
    fun tryReuseResults(model: FindModel): Boolean {
        if (options == null || !options!!.isFinished) {
            return false
        }

        val task = options!!.model
        if (task.isNotFound) return false

        // Every field must match. A changed toggle or caret position makes the request a new
        // search, which the caller then launches as it is.
        if (model.searchText == task.searchText &&
            model.isCaseSensitive == task.isCaseSensitive &&
            model.isWholeWord == task.isWholeWord &&
            model.isRegex == task.isRegex &&
            model.isForward == task.isForward &&
            model.endPage == task.endPage &&
            model.endOffset == task.endOffset &&
            model.startPage == task.startPage &&
            model.startOffset == task.startOffset
        ) {
            val wrapped: FindModel
            try {
                // Works on a copy so that model, which the caller built and may still hold, keeps its
                // own range and done flag.
                wrapped = model.copy()
            } catch (e: CloneNotSupportedException) {
                // If copying fails, the user gets a warning dialog and false is returned, so the
                // caller launches model unchanged.
                log.warn(e)
                Messages.showWarningDialog(
                    EditorBundle.message(cloneErrorMessage),
                    EditorBundle.message(cloneErrorTitle)
                )
                return false
            }
            wrapped.setDone(true)
            // Forward keeps model's end and restarts from page 0. For a forward request from
            // buildSearchParams the end is (-1, -1), so the copy runs (0, -1, -1, -1). Backward
            // keeps model's start and opens the end as (-1, -1).
            if (wrapped.isForward) {
                wrapped.setRange(0, -1, model.endPage, model.endOffset)
            } else {
                wrapped.setRange(model.startPage, model.startOffset, -1, -1)
            }
            launchSearchTask(wrapped)
            return true
        }

        return false
    }

    /**
     * Builds a request from the field text and toggles, capped at maxResults. Its range starts
     * right after the selected match, or at the caret page and offset when nothing is selected.
     */
    fun buildSearchParams(forward: Boolean): FindModel {
        val params = FindModel()
            .withForward(forward)
            .withSearchText(searchComponent.searchTextComponent.text)
            .withCaseSensitive(caseToggle.selected)
            .withWholeWord(wholeWordToggle.selected)
            .withRegex(regexToggle.selected)
            .withMaxResults(maxResults)

        // A selected match overrides the caret. For a match at position 5 with count 12, forward
        // gives the range (6, 0, -1, -1) and backward gives (-1, -1, 5, 12).
        if (!resultList.isEmpty && resultList.selectedIndex != -1) {
            val selectedStart = resultList.selectedValue.location
            if (forward) {
                params.setRange(selectedStart.position + 1L, 0, -1, -1)
            } else {
                params.setRange(-1, -1, selectedStart.position, selectedStart.count)
            }
            return params
        }

        // With no selection, the caret's page and offset become the start of a forward range or
        // the end of a backward one.
        val startPage = keys.currentPage
        val startOffset = keys.currentOffset
        if (forward) {
            params.setRange(startPage, startOffset, -1, -1)
        } else {
            params.setRange(-1, -1, startPage, startOffset)
        }
        return params
    }

    /**
     * Runs on the search thread. It posts at most one update per progressThrottleMillis, except
     * that the first step (done 0) and the last step (done == total - 1) are always posted. Calls
     * 100 ms apart after a post are dropped until 150 ms have passed.
     */
    override fun onMatchFound(search: ContinuousSearch, done: Long, total: Long) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastProgressTime > progressThrottleMillis || done == 0L || done == total - 1) {
            lastProgressTime = currentTimeMillis
            ApplicationManager.getApplication()
                .invokeLater { showProgressStatus(search, this, done, total) }
        }
    }

    /**
     * Highlighting is done on the UI thread, and selectMatch ignores results from a task that has
     * since been cancelled.
     */
    override fun onResultsReady(
        search: ContinuousSearch,
        results: List<FindMatch>,
        index: Int
    ) {
        ApplicationManager.getApplication()
            .invokeLater { selectMatch(search, this, results, index) }
    }

    /**
     * Posts the summary for the finished scan. showFinalStatus picks the not-found or found
     * message from the task's model.
     */
    override fun onFileScanned(search: ContinuousSearch, index: Long) {
        ApplicationManager.getApplication().invokeLater { showFinalStatus(search, this) }
    }

    override fun onFileSkipped(search: ContinuousSearch, index: Long) {}
    /**
     * An IOException from the search only changes the status text, through showEmptyStatus, and is
     * not logged.
     */
    override fun onError(search: ContinuousSearch, e: IOException) {
        ApplicationManager.getApplication().invokeLater { showEmptyStatus(search, this) }
    }

    /**
     * Wraps text in an information label and shows it as a lightweight hint anchored to the given
     * editor.
     */
    fun showHint(text: String, editor: Editor) {
        val component = HintUtil.createInformationLabel(text)
        val hint = LightweightHint(component)
        HintManagerImpl.getInstanceImpl()
            .showEditorHint(hint, editor, 2.toShort(), 42, 0, false)
    }

    /**
     * A task counts as running from launch until it reports finished. A cancelled task that has
     * not finished still counts.
     */
    override fun isSearching(): Boolean {
        return options != null && !options!!.isFinished
    }

    /**
     * False whenever the regex toggle is off. With it on, true when the search text is longer than
     * a tenth of keys.pageCount or contains any of the three regexMarker strings. For example, a
     * pageCount of 50 makes any text of 6 or more characters qualify.
     */
    override val isReplaceMode: Boolean
        get() {
            if (!regexToggle.selected) {
                return false
            }
            val text = searchComponent.searchTextComponent.text
            return text.length > keys.pageCount / 10 || text.contains(regexMarkerA) || text.contains(
                regexMarkerB
            ) || text.contains(regexMarkerC)
        }

    /**
     * Also serves as the close action. With no running task it tears the bar down. With a running
     * task it only cancels it and shows the stop label, so a second close is needed to remove the
     * bar.
     */
    override fun closeOrStop() {
        if ((options == null || options!!.isCancelled || options!!.isFinished)) {
            cancelSearchTask()
            IdeFocusManager.getInstance(keys.project)
                .requestFocus(keys.editor.contentComponent, false)
            // The header is removed only when it is still a SearchReplaceComponent, so a header
            // installed by other code is left alone.
            keys.controller.setHighlightEnabled(false)
            if (keys.editor.headerComponent is SearchReplaceComponent) {
                keys.editor.setHeaderComponent(null)
            }
            return
        }
        // The task's isFinished flag may not be set yet after cancel, so the stop label is shown
        // straight away rather than waiting for a callback.
        cancelSearchTask()
        if (options != null) {
            updateStatusMessage(EditorBundle.message(stopSearchLabel))
        }
    }

    /**
     * Meant to be called repeatedly. It wipes the status only once it is older than
     * statusResetDelay, which is 3000 ms after updateStatusMessage last ran.
     */
    override fun expireStatus() {
        if (statusEmpty) {
            return
        }
        if (System.currentTimeMillis() - statusTime > statusResetDelay) {
            statusMessage = ""
            statusEmpty = true
        }
    }

    /**
     * Safe from any thread: off the dispatch thread it reposts the action refresh through
     * invokeLater instead of touching Swing directly.
     */
    override fun refreshActions() {
        if (ApplicationManager.getApplication().isDispatchThread) {
            searchComponent.updateActions()
        } else {
            ApplicationManager.getApplication().invokeLater { refreshComponentActions(this) }
        }
    }

    /**
     * Called when the query changes. It cancels any running task, resets the field background from
     * a not-found state and drops the highlight. It then re-applies the text with an empty replace
     * string, setting the multiline flag when the text contains multilineMarker.
     */
    override fun onQueryChanged() {
        if (options != null) {
            options!!.cancel()
            updateStatusMessage("")
        }
        searchComponent.setRegularBackground()
        keys.controller.setHighlightEnabled(false)
        (resultList.model as CollectionListModel<*>).replaceAll(emptyList())
        val text = searchComponent.searchTextComponent.text
        val multiline = text.contains(multilineMarker)
        searchComponent.update(text, "", false, multiline)
    }

    /**
     * Clears the selection once the caret's page and offset leave the selected match's end, where
     * selectRange puts the caret, unless the caret is at 0. The next step then searches from the
     * caret instead of from the old match.
     */
    override fun onCaretChanged(event: CaretEvent) {
        if (resultList.selectedIndex != -1 &&
            FindPosition(keys.currentPage, keys.currentOffset) != resultList.selectedValue.end &&
            event.editor.caretModel.offset != 0
        ) {
            resultList.clearSelection()
        }
    }

    override fun cancelSearch() {
        cancelSearchTask()
    }

    /**
     * Searches only the page at pageData.position with the current toggles and returns what
     * HistoryPanel collects. It returns null for an empty search text, before any loading starts.
     */
    override fun findMatches(pageData: PageData): List<FindMatch>? {
        val model = FindModel()
            .withSearchText(searchComponent.searchTextComponent.text)
            .withCaseSensitive(caseToggle.selected)
            .withWholeWord(wholeWordToggle.selected)
            .withRegex(regexToggle.selected)
            .withForward(true)
            .setRange(pageData.position, -1, pageData.position, -1)
            .withMaxResults(0)
        if (StringUtil.isEmpty(model.searchText)) {
            return null
        }
        // A fresh HistoryPanel is made per call, reporting through a SearchListenerAdapter wrapped
        // around this controller.
        val panel = HistoryPanel(
            keys.file,
            keys.project,
            SearchListenerAdapter(this)
        )
        panel.startLoadInMode(model, document, false)
        return panel.results
    }

    /**
     * Every action gets this controller, so actions and toggles read and drive the same state.
     * caseToggle, wholeWordToggle and regexToggle are later read through their selected flags.
     */
    fun createActions() {
        nextOccurrenceAction = NextPrevOccurrenceAction(this, true)
        previousOccurrenceAction = NextPrevOccurrenceAction(this, false)
        findAllAction = FindAllAction(this)
        findAllBelowAction = SearchDirectionAction(true, this)
        findAllAboveAction = SearchDirectionAction(false, this)
        caseToggle = FindOptionCheckboxAction(this, EditorBundle.message(caseToggleLabel))
        wholeWordToggle = FindOptionAction(this, EditorBundle.message(wholeWordToggleLabel))
        regexToggle = ExclusiveFindOptionAction(
            this,
            this, EditorBundle.message(regexToggleLabel)
        )
        statusTextAction = FindStatusTextAction(this)
    }

    /**
     * Primary actions sit beside the field and the extra actions hold the toggles, the regex help
     * link and the status text. Closing the bar goes through closeSearch, which calls closeOrStop().
     */
    fun buildSearchComponent() {
        searchComponent = SearchReplaceComponent.buildFor(keys.project, keys.editor.contentComponent, null)
            .addPrimarySearchActions(
                previousOccurrenceAction,
                nextOccurrenceAction,
                Separator(),
                findAllAction,
                findAllAboveAction,
                findAllBelowAction
            )
            .addExtraSearchActions(
                caseToggle,
                wholeWordToggle,
                regexToggle,
                DefaultCustomComponentAction { createRegexHelpLink() },
                statusTextAction
            )
            .withCloseAction { closeSearch(this) }
            .build()
    }

    /**
     * SearchFieldListener receives this controller and is attached only once, from init.
     */
    fun registerListener() {
        searchComponent.addListener(SearchFieldListener(this))
    }

    /**
     * The list starts empty, and its selection changes go to ResultSelectionListener with both the
     * controller and the list.
     */
    fun createResultList(): JBList<FindMatch> {
        val model = CollectionListModel<FindMatch>()
        val resultList = JBList(model)
        resultList.addListSelectionListener(ResultSelectionListener(this, resultList))
        return resultList
    }

    /**
     * Only signals the task. options keeps pointing at it, so isSearching stays true until the
     * task reports finished.
     */
    fun cancelSearchTask() {
        if (options != null) {
            options!!.cancel()
        }
    }

    /**
     * Every status change goes through here so that statusTime and statusEmpty stay in step with
     * the text used by expireStatus(). refreshActions() then repaints the actions that display it.
     */
    fun updateStatusMessage(text: String) {
        statusMessage = text
        statusTime = System.currentTimeMillis()
        statusEmpty = StringUtil.isEmpty(text)
        refreshActions()
    }

    // Index of the result next to the selection, or to the given position when nothing is selected; -1 if none
    fun findMatchIndex(forward: Boolean, page: Long, offset: Int, list: JBList<FindMatch>): Int {
        // Matches are ordered by location, compared by position first and then by count, as the
        // scan below assumes.
        val model = list.model
        if (model.size == -1) {
            return -1
        }
        var index: Int
        // With no selection the list is scanned for the first match strictly after (page, offset).
        // For matches at (1,10), (2,5) and (3,0) and a caret at (2,5), that is index 2. Forward
        // returns 2 and backward returns 1, because a match exactly at the caret counts as before
        // it.
        if (list.selectedIndex == -1) {
            index = 0
            while (true) {
                // The scan ran off the end: forward has nothing after the caret, and backward
                // takes the last match. With an empty list, size - 1 is -1.
                if (index >= model.size) {
                    return if (forward) -1 else model.size - 1
                }
                val elementAt = model.getElementAt(index)
                // This holds when the element is on a later page, or on the same page at an offset
                // greater than the caret's.
                if (page <= elementAt.location.position &&
                    (page != elementAt.location.position || offset < elementAt.location.count)
                ) {
                    // For backward, the element before the first later match is the nearest
                    // earlier one. At index 0 this becomes -1 and is rejected below.
                    if (!forward) {
                        index--
                    }
                    break
                }
                index++
            }
        } else {
            // With a selection, the caret is ignored and the step is just one place from the
            // selected index.
            index = list.selectedIndex
            if (forward) {
                index++
            } else {
                index--
            }
        }
        // Any index outside the list, such as stepping past either end, becomes -1, which
        // stepToMatch treats as "search instead".
        return if (index >= 0 && index < model.size) index else -1
    }

    companion object {
        private val log = Logger.getInstance(FindController::class.java)

        /**
         * Cap applied by buildSearchParams to each request. findAllInRange passes its own 100 and
         * findMatches passes 0.
         */
        const val maxResults = 100
        /**
         * Minimum gap in ms between throttled progress updates in onMatchFound.
         */
        const val progressThrottleMillis: Long = 150
        /**
         * Age in ms after which expireStatus() wipes the status message.
         */
        const val statusResetDelay: Long = 3000L
        /**
         * These values are produced by StringDecoder.decode when the companion is initialised.
         * onQueryChanged and isReplaceMode test them as substrings of the search text.
         */
        val multilineMarker: String = StringDecoder.decode(intArrayOf(21, 32))
        val regexMarkerA: String = StringDecoder.decode(intArrayOf(54, 56))
        val regexMarkerB: String = StringDecoder.decode(intArrayOf(26, 25))
        val regexMarkerC: String = StringDecoder.decode(intArrayOf(23, 9))
        val wordMarker: String = StringDecoder.decode(intArrayOf(2, 54))
        /**
         * This and the later decoded strings are passed as keys to EditorBundle.message. The
         * format keys also receive the search text and a shortcut or action name as arguments.
         */
        val caseToggleLabel: String = StringDecoder.decode(
            intArrayOf(
                63, 38, 37, 40, 62, 36, 52, 33, 68, 4,
                21, 38, 72, 49, 62, 25, 6, 38, 68, 4,
                54, 38, 39, 4, 36, 57, 37, 25, 2, 8,
                52, 19, 2, 36, 58, 38, 37, 6, 62, 40,
                23, 8, 6, 62, 23, 56, 9, 38, 23, 62,
                6, 40, 56, 20, 6, 4, 26, 38, 39, 40,
                68, 62, 2, 8, 56, 25, 63, 19, 63, 7,
                42, 38, 23, 6, 63, 7, 23, 4, 63, 6,
                52, 19, 37, 7, 23, 25, 37, 62, 54, 38,
                23, 8, 63, 4, 36, 65, 23, 8
            )
        )
        val wholeWordToggleLabel: String = StringDecoder.decode(
            intArrayOf(
                63, 38, 39, 40, 39, 36, 72, 33, 52, 4,
                28, 38, 23, 49, 72, 25, 52, 38, 68, 4,
                21, 38, 62, 4, 2, 57, 56, 25, 6, 8,
                23, 19, 6, 36, 26, 38, 39, 39, 72, 19,
                68, 36, 6, 57, 23, 20, 26, 38, 2, 40,
                36, 62, 62, 8, 23, 25, 23, 19, 52, 7,
                9, 38, 62, 6, 6, 7, 23, 4, 62, 6,
                37, 19, 36, 7, 2, 25, 68, 62, 33, 38,
                36, 8, 62, 4, 39, 65, 23, 8
            )
        )
        /**
         * Passed to RegExHelpPopup.createRegExLink as the link's target.
         */
        val regexHelpUrl: String = StringDecoder.decode(
            intArrayOf(
                2, 17, 56, 25, 72, 7, 56, 57, 56, 55,
                68, 7, 68, 17, 2, 25, 6, 38, 62, 4
            )
        )
        val regexToggleLabel: String = StringDecoder.decode(
            intArrayOf(
                36, 38, 23, 40, 72, 36, 39, 33, 2, 4,
                38, 38, 62, 49, 23, 25, 37, 38, 68, 4,
                54, 38, 52, 4, 36, 57, 36, 25, 23, 8,
                72, 19, 72, 36, 42, 38, 23, 36, 39, 4,
                37, 33, 2, 4, 52, 65, 38, 38, 56, 40,
                36, 62, 72, 8, 6, 25, 37, 19, 62, 7,
                58, 38, 62, 6, 6, 7, 62, 4, 6, 6,
                68, 19, 2, 7, 36, 25, 52, 62, 42, 38,
                63, 8, 37, 4, 39, 65, 36, 8
            )
        )
        val regexHelpText: String = StringDecoder.decode(intArrayOf(42, 66))
        val noMatchesLabel: String = StringDecoder.decode(intArrayOf(72, 24))
        val cloneErrorMessage: String = StringDecoder.decode(
            intArrayOf(
                56, 38, 56, 40, 68, 36, 62, 33, 56, 4,
                26, 38, 37, 49, 72, 25, 56, 38, 52, 4,
                28, 38, 6, 4, 63, 57, 23, 25, 56, 8,
                37, 19, 72, 36, 51, 38, 36, 6, 63, 4,
                39, 20, 23, 20, 52, 40, 23, 33, 36, 4,
                38, 38, 62, 4, 2, 36, 68, 36, 63, 19,
                62, 36, 9, 38, 39, 39, 62, 56, 6, 25,
                72, 38, 56, 4, 55, 38, 72, 20, 2, 4,
                37, 40, 36, 36, 56, 62, 72, 56, 52, 25,
                56, 7, 36, 33
            )
        )
        val cloneErrorTitle: String = StringDecoder.decode(
            intArrayOf(
                6, 38, 62, 40, 6, 36, 72, 33, 72, 4,
                33, 38, 6, 49, 6, 25, 23, 38, 63, 4,
                33, 38, 63, 4, 72, 57, 39, 25, 56, 8,
                62, 19, 56, 36, 9, 38, 2, 8, 56, 25,
                23, 8, 68, 38, 39, 4, 33, 38, 36, 20,
                36, 4, 37, 40, 68, 36, 68, 62, 6, 56,
                54, 38, 23, 4, 62, 36, 62, 36, 52, 19,
                39, 36
            )
        )
        val stopSearchLabel: String = StringDecoder.decode(
            intArrayOf(
                39, 38, 2, 40, 2, 36, 72, 33, 68, 4,
                51, 38, 56, 49, 68, 25, 2, 38, 52, 4,
                28, 38, 62, 4, 39, 57, 68, 25, 6, 8,
                72, 19, 56, 36, 51, 38, 56, 6, 23, 4,
                23, 20, 37, 20, 52, 40, 37, 33, 37, 4,
                58, 38, 39, 20, 72, 8, 39, 19, 6, 64,
                2, 64, 68, 4, 6, 57, 38, 38, 2, 3,
                68, 31, 42, 38, 37, 73, 2, 20, 72, 4,
                2, 36
            )
        )
        val notFoundMessage: String = StringDecoder.decode(
            intArrayOf(
                6, 38, 39, 40, 68, 36, 62, 33, 39, 4,
                51, 38, 72, 49, 62, 25, 23, 38, 56, 4,
                51, 38, 68, 4, 2, 57, 68, 25, 68, 8,
                39, 19, 68, 36, 28, 38, 68, 6, 62, 4,
                37, 20, 52, 20, 72, 40, 2, 33, 39, 4,
                3, 38, 37, 20, 72, 4, 39, 40, 52, 36,
                2, 62, 39, 56, 51, 38, 6, 25, 36, 20,
                42, 38, 39, 62, 2, 19, 36, 6, 68, 64,
                63, 38, 52, 4, 63, 8, 2, 4, 39, 57,
                42, 38, 23, 40, 68, 7, 62, 57, 9, 38,
                36, 7, 2, 19, 9, 38, 56, 6, 39, 19,
                68, 36, 6, 4, 55, 38, 2, 6, 36, 40,
                52, 8, 39, 62, 62, 56, 63, 4, 2, 20
            )
        )
        val notFoundFormat: String = StringDecoder.decode(
            intArrayOf(
                2, 38, 2, 40, 63, 36, 63, 33, 62, 4,
                38, 38, 37, 49, 37, 25, 68, 38, 6, 4,
                28, 38, 68, 4, 52, 57, 52, 25, 72, 8,
                68, 19, 2, 36, 51, 38, 72, 6, 6, 4,
                63, 20, 6, 20, 36, 40, 56, 33, 36, 4,
                28, 38, 63, 20, 52, 19, 56, 6, 52, 4,
                58, 38, 36, 20, 2, 8, 37, 36, 23, 25,
                52, 7, 52, 33, 58, 38, 6, 7, 36, 19,
                72, 8, 54, 38, 37, 49, 56, 19, 39, 73,
                2, 7, 72, 57
            )
        )
        val foundNextFormat: String = StringDecoder.decode(
            intArrayOf(
                72, 38, 52, 40, 52, 36, 56, 33, 72, 4,
                42, 38, 36, 49, 52, 25, 2, 38, 56, 4,
                3, 38, 2, 4, 52, 57, 23, 25, 36, 8,
                72, 19, 56, 36, 55, 38, 39, 20, 23, 19,
                56, 6, 2, 4, 28, 38, 36, 20, 62, 8,
                37, 36, 62, 25, 56, 7, 56, 33, 42, 38,
                23, 7, 68, 19, 63, 8, 54, 38, 36, 49,
                6, 19, 39, 73, 68, 7, 62, 57, 3, 38,
                2, 64, 37, 36, 62, 4, 6, 20, 23, 20,
                38, 38, 39, 20, 63, 19, 52, 6, 62, 4,
                3, 38, 39, 20, 56, 56, 72, 19, 68, 36,
                37, 8, 2, 62, 37, 73, 56, 8, 42, 38,
                68, 8, 6, 19, 9, 38, 2, 20, 52, 4,
                6, 40, 52, 36, 52, 62, 56, 56, 54, 38,
                39, 49, 6, 36, 56, 19, 23, 6, 54, 38,
                72, 8, 56, 56, 62, 4, 3, 38, 72, 20,
                68, 8, 6, 40, 52, 36, 36, 8
            )
        )
        val foundPrevFormat: String = StringDecoder.decode(
            intArrayOf(
                37, 38, 36, 40, 2, 36, 62, 33, 63, 4,
                33, 38, 52, 49, 63, 25, 72, 38, 52, 4,
                28, 38, 6, 4, 23, 57, 68, 25, 62, 8,
                68, 19, 23, 36, 33, 38, 72, 20, 72, 19,
                6, 6, 39, 4, 26, 38, 56, 20, 6, 8,
                63, 36, 37, 25, 56, 7, 63, 33, 28, 38,
                63, 7, 63, 19, 2, 8, 9, 38, 62, 49,
                6, 19, 72, 73, 52, 7, 39, 57, 28, 38,
                56, 64, 23, 36, 2, 4, 36, 20, 63, 20,
                51, 38, 62, 20, 72, 19, 52, 6, 37, 4,
                51, 38, 39, 20, 56, 56, 39, 19, 2, 36,
                68, 8, 37, 62, 52, 73, 37, 8, 21, 38,
                39, 8, 36, 19, 33, 38, 23, 20, 2, 4,
                63, 40, 36, 36, 39, 62, 37, 56, 9, 38,
                6, 49, 56, 36, 56, 19, 52, 6, 58, 38,
                37, 8, 72, 56, 68, 4, 55, 38, 72, 4,
                56, 7, 56, 57
            )
        )
        val foundNextNoShortcutFormat: String = StringDecoder.decode(
            intArrayOf(
                68, 38, 62, 40, 68, 36, 37, 33, 23, 4,
                42, 38, 63, 49, 36, 25, 6, 38, 56, 4,
                28, 38, 37, 4, 39, 57, 56, 25, 2, 8,
                63, 19, 56, 36, 51, 38, 39, 20, 23, 19,
                62, 6, 63, 4, 55, 38, 52, 20, 52, 8,
                23, 36, 37, 25, 36, 7, 36, 33, 51, 38,
                23, 7, 56, 19, 63, 8, 55, 38, 56, 49,
                6, 19, 39, 73, 37, 7, 63, 57, 26, 38,
                6, 64, 6, 4, 23, 36, 56, 49, 39, 19,
                39, 36, 2, 6, 38, 38, 56, 20, 72, 19,
                2, 6, 62, 4, 26, 38, 36, 40, 36, 62,
                39, 8, 63, 25, 36, 19, 68, 7, 55, 38,
                37, 40, 62, 33, 63, 40, 56, 25, 39, 7,
                33, 38, 62, 8, 39, 19, 26, 38, 52, 20,
                36, 4, 56, 40, 52, 36, 68, 62, 36, 56,
                42, 38, 62, 49, 62, 36, 68, 19, 2, 6,
                58, 38, 62, 20, 2, 8, 2, 40, 56, 36,
                39, 8
            )
        )
        val foundPrevNoShortcutFormat: String = StringDecoder.decode(
            intArrayOf(
                62, 38, 62, 40, 23, 36, 52, 33, 39, 4,
                28, 38, 52, 49, 68, 25, 23, 38, 56, 4,
                58, 38, 56, 4, 23, 57, 52, 25, 72, 8,
                23, 19, 56, 36, 3, 38, 68, 20, 68, 19,
                52, 6, 2, 4, 38, 38, 37, 20, 62, 8,
                63, 36, 52, 25, 62, 7, 63, 33, 9, 38,
                63, 7, 56, 19, 62, 8, 21, 38, 36, 49,
                63, 19, 23, 73, 39, 7, 37, 57, 21, 38,
                52, 64, 56, 4, 37, 36, 37, 49, 62, 19,
                6, 36, 23, 6, 9, 38, 37, 20, 2, 19,
                72, 6, 6, 4, 51, 38, 6, 40, 62, 62,
                2, 8, 39, 25, 39, 19, 63, 7, 38, 38,
                72, 40, 23, 33, 23, 40, 6, 25, 37, 7,
                28, 38, 2, 8, 72, 19, 54, 38, 52, 20,
                37, 4, 52, 40, 23, 36, 36, 62, 68, 56,
                54, 38, 68, 49, 72, 36, 62, 19, 37, 6,
                33, 38, 39, 4, 2, 7, 68, 57
            )
        )
        val progressFormat: String = StringDecoder.decode(
            intArrayOf(
                39, 38, 37, 40, 72, 36, 62, 33, 6, 4,
                28, 38, 68, 49, 36, 25, 36, 38, 6, 4,
                38, 38, 2, 4, 37, 57, 2, 25, 6, 8,
                37, 19, 37, 36, 42, 38, 6, 6, 36, 4,
                72, 20, 68, 20, 62, 40, 68, 33, 6, 4,
                51, 38, 36, 20, 6, 4, 68, 40, 37, 36,
                23, 62, 63, 56, 2, 25, 39, 7, 52, 33,
                28, 38, 63, 40, 23, 8, 33, 38, 37, 20,
                52, 19, 63, 6, 62, 4, 21, 38, 2, 64,
                63, 4, 39, 36, 63, 62, 62, 4, 62, 7,
                68, 8, 26, 38, 72, 19, 36, 49, 28, 38,
                56, 49, 6, 25, 52, 38, 2, 4
            )
        )
        val emptyResultsMessage: String = StringDecoder.decode(
            intArrayOf(
                2, 38, 23, 40, 36, 36, 36, 33, 6, 4,
                55, 38, 2, 49, 52, 25, 2, 38, 62, 4,
                42, 38, 6, 4, 52, 57, 63, 25, 37, 8,
                63, 19, 36, 36, 33, 38, 2, 6, 37, 4,
                39, 20, 23, 20, 37, 40, 62, 33, 2, 4,
                42, 38, 56, 20, 36, 4, 72, 40, 2, 36,
                52, 62, 6, 56, 9, 38, 56, 20, 23, 8,
                63, 19, 2, 64, 36, 64, 37, 4, 2, 57,
                54, 38, 56, 3, 62, 4, 63, 62, 2, 40,
                62, 73, 72, 20, 36, 4, 26, 38, 52, 20,
                63, 19, 37, 6, 2, 4, 63, 8, 36, 56,
                72, 25, 68, 7, 36, 33, 28, 38, 37, 39,
                72, 4, 39, 7, 36, 8, 58, 38, 63, 39,
                6, 36, 37, 19, 62, 7, 37, 33
            )
        )
        /**
         * Skips the update when the task was cancelled after posting, so a newer search's status
         * is not overwritten.
         */
        private fun showProgressStatus(
            search: ContinuousSearch,
            controller: FindController,
            done: Long,
            total: Long
        ) {
            if (!search.isCancelled) {
                controller.updateStatusMessage(
                    EditorBundle.message(
                        progressFormat,
                        ProgressFormatter.format(done, total)
                    )
                )
            }
        }

        /**
         * Puts the page's results into resultList, selects results[index] there, highlights it
         * through the preview controller and turns highlighting on. onQueryChanged and closeOrStop later turn
         * it off.
         */
        private fun selectMatch(
            search: ContinuousSearch,
            controller: FindController,
            results: List<FindMatch>,
            index: Int
        ) {
            if (!search.isCancelled) {
                controller.updateStatusMessage("")
                val match = results[index]
                @Suppress("UNCHECKED_CAST")
                (controller.resultList.model as CollectionListModel<FindMatch>).replaceAll(results)
                controller.resultList.selectedIndex = index
                controller.keys.controller.highlightMatch(match)
                controller.keys.controller.setHighlightEnabled(true)
            }
        }

        /**
         * Runs after a scan ends and is skipped if the task was cancelled meanwhile.
         */
        private fun showFinalStatus(search: ContinuousSearch, controller: FindController) {
            val model = search.model
            if (!search.isCancelled) {
                // The not-found case colours the field and sets the status. It shows a hint only
                // when the bar is not the editor header, because otherwise the field already shows
                // the state.
                if (model.isNotFound) {
                    controller.updateStatusMessage(EditorBundle.message(notFoundMessage))
                    controller.searchComponent.setNotFoundBackground()
                    if (controller.keys.editor.headerComponent !is SearchReplaceComponent) {
                        controller.showHint(
                            EditorBundle.message(
                                notFoundFormat, model.searchText
                            ),
                            controller.keys.editor
                        )
                    }
                    return
                }
                // Arms the reuse path, so the next press that finds no list step may relaunch this
                // same request over the widened range through tryReuseResults.
                controller.findPending = true
                // The hint names the keyboard shortcut of the platform's FindNext or FindPrevious
                // action, matching the search direction.
                val action = ActionManager.getInstance().getAction(if (model.isForward) "FindNext" else "FindPrevious")
                val s = KeymapUtil.getFirstKeyboardShortcutText(action)
                controller.updateStatusMessage("")
                var message: String
                // When no keyboard shortcut is bound, the action's presentation text is put in the
                // message instead.
                if (s.isNotEmpty()) {
                    message = if (model.isForward) EditorBundle.message(
                        foundNextFormat,
                        model.searchText,
                        s
                    ) else EditorBundle.message(foundPrevFormat, model.searchText, s)
                } else {
                    message = if (model.isForward) EditorBundle.message(
                        foundNextNoShortcutFormat,
                        model.searchText,
                        action.templatePresentation.text
                    ) else {
                        EditorBundle.message(
                            foundPrevNoShortcutFormat, model.searchText,
                            action.templatePresentation.text
                        )
                    }
                }
                controller.showHint(message, controller.keys.editor)
            }
        }

        /**
         * Used by onError. It shows the emptyResultsMessage status unless the task was cancelled.
         */
        private fun showEmptyStatus(search: ContinuousSearch, controller: FindController) {
            if (!search.isCancelled) {
                controller.updateStatusMessage(EditorBundle.message(emptyResultsMessage))
            }
        }

        /**
         * Reached through invokeLater from refreshActions() when refreshActions() was called off the dispatch thread.
         */
        private fun refreshComponentActions(controller: FindController) {
            controller.searchComponent.updateActions()
        }

        /**
         * Builds the regex help link as bold regexHelpText in an HTML body, pointing at
         * regexHelpUrl.
         */
        private fun createRegexHelpLink(): JComponent {
            return RegExHelpPopup.createRegExLink(
                HtmlBuilder()
                    .append(HtmlChunk.text(regexHelpText).bold())
                    .wrapWithHtmlBody()
                    .toString(),
                null, regexHelpUrl
            )
        }

        /**
         * Close requests go through closeOrStop(), so a running search is stopped before the bar can be
         * closed.
         */
        private fun closeSearch(controller: FindController) {
            controller.closeOrStop()
        }
    }
}
