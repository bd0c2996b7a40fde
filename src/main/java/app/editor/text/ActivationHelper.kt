/*
 * Config's helper: licence state, clock and editor-data cleanup. It reads nothing of Config when
 * built.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

class ActivationHelper(@Suppress("UNUSED_PARAMETER") marker: Any?) {
    /** Reads the cached state only; no new check. */
    fun isActive(): Boolean = LicenseStatus.of(LicenseChecker.licenseState) == LicenseStatus.of(24)

    fun currentEpochSeconds(): Long = System.currentTimeMillis() / 1000

    fun <T> removeEditorData(editor: Editor, key: Key<T>) {
        editor.putUserData(key, null)
    }

    companion object {
        fun details(): String = ""
        fun statusCode(): Int = 0
        fun retryIndex(): Int = -1
        fun failureCount(): Int = 0
        fun diagnosticsLabel(): IntArray? = TextCodec.placeholder(65)
        fun stateLabel(): IntArray? = TextCodec.placeholder(66)
        fun numericFieldPrefix(): String = TextCodec.token(TextCodec.placeholder(67))
    }
}
