/*
 * Named string accessors that hold no copies: each getter reads its HistoryPanel value at the
 * moment of access. The pairing is set by each getter alone, so check the HistoryPanel member
 * before reusing a label.
 */
package app.editor.text

object UiStrings {

    /**
     * Like every property below, this is a computed getter with no backing field, so it never
     * caches a value.
     */
    val searchTitle: String
        get() = HistoryPanel.toolbarPlace

    val previousLabel: String
        get() = HistoryPanel.noSourceMessage

    val nextLabel: String
        get() = HistoryPanel.noRevisionMessage

    val findLabel: String
        get() = HistoryPanel.cloneErrorKey

    val replaceLabel: String
        get() = HistoryPanel.trimmedKey

    val cancelLabel: String
        get() = HistoryPanel.loadErrorKey

    val helpLabel: String
        get() = HistoryPanel.doneKey

    val errorMessage: String
        get() = HistoryPanel.readErrorKey

    val notFoundMessage: String
        get() = HistoryPanel.notFoundKey

    val caseLabel: String
        get() = HistoryPanel.emptyKey

    val wordLabel: String
        get() = HistoryPanel.singleRevisionKey

    val regexLabel: String
        get() = HistoryPanel.rangeKey

    val scopeLabel: String
        get() = HistoryPanel.multiRevisionKey

    val historyLabel: String
        get() = HistoryPanel.helpKey

    val statusText: String
        get() = HistoryPanel.displayNameKey
}
