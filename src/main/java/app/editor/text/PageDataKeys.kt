/*
 * Read-only aliases for PageData's companion values, so callers can reach the key, the shared
 * parser and the patterns without naming PageData.
 */
package app.editor.text

import com.intellij.openapi.util.Key

object PageDataKeys {
    val keyName: String get() = PageData.ENC_KEY_NAME
    val dataKey: Key<Any> get() = PageData.DATA_KEY
    val parser: AnsiHighlighter get() = PageData.PARSER
    val secondaryPattern: String get() = PageData.ENC_SECONDARY_PATTERN
    val replacement: String get() = PageData.ENC_REPLACEMENT
    val primaryPattern: String get() = PageData.ENC_PRIMARY_PATTERN
}
