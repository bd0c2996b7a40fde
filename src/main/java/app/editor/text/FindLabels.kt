/*
 * Gathers twenty-three label, tooltip and message texts for the find UI as getters over
 * EditorHistoryController members. Each read fetches the member's current value rather than a
 * stored copy. The property names differ from the member names they read, so trace a change by the
 * right-hand side, not by matching names. The private constructor prevents instances.
 */
package app.editor.text

private class FindLabels private constructor() {
    /**
     * Each getter's type is inferred from the member it reads, so changing a member's type changes
     * this property's type too.
     */
    val searchLabel get() = EditorHistoryController.nonEditorWarning
    val replaceLabel get() = EditorHistoryController.seekErrorPrefix
    val findNextLabel get() = EditorHistoryController.seekErrorSeparator
    val findPrevLabel get() = EditorHistoryController.nonBorderLayoutMessage
    val caseLabel get() = EditorHistoryController.executorName
    val wordLabel get() = EditorHistoryController.syncErrorPrefix
    val regexLabel get() = EditorHistoryController.syncErrorSeparator
    val scopeLabel get() = EditorHistoryController.syncErrorMiddle
    val filterLabel get() = EditorHistoryController.syncErrorSuffix1
    val countLabel get() = EditorHistoryController.syncErrorSuffix2
    val hintLabel get() = EditorHistoryController.viewportFailureMessage
    val errorLabel get() = EditorHistoryController.caretWarnPrefix
    val titleLabel get() = EditorHistoryController.caretWarnSeparator1
    val tooltip get() = EditorHistoryController.caretWarnSeparator2
    val description get() = EditorHistoryController.caretWarnSuffix
    val promptLabel get() = EditorHistoryController.pageMissingPrefix
    val emptyLabel get() = EditorHistoryController.pageMissingSuffix
    val statusLabel get() = EditorHistoryController.offsetWarnPrefix
    val applyLabel get() = EditorHistoryController.offsetWarnSeparator
    val cancelLabel get() = EditorHistoryController.offsetWarnNegative
    val closeLabel get() = EditorHistoryController.offsetWarnLength
    val noneLabel get() = EditorHistoryController.errorDialogKey
    val allLabel get() = EditorHistoryController.largeFileWarning
}
