/*
 * Exposes three strings and a logger from FileEditorOpener under other names, reading them afresh
 * on each access; the private constructor blocks instances.
 */
package app.editor.text

import com.intellij.openapi.diagnostic.Logger

private class FindStrings private constructor() {
    val title get() = FileEditorOpener.getWarningKey()
    val message get() = FileEditorOpener.getTitleKey()
    val hint get() = FileEditorOpener.getLogPrefix()
    val logger: Logger get() = FileEditorOpener.getLog()
}
