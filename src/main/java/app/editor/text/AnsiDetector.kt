/*
 * Decides whether a file or editor should be treated as ANSI-coloured output by looking for the
 * ESC [ introducer in at most the first MAX_LINES lines. The isAnsiOutput overloads first check
 * for a marker value stored under MemoryConfig.keyC on the editor. They then accept CustomFileType
 * files outright, and otherwise use hasAnsiContentCached or isAnsiFile, which keep a three-way Int
 * result on the VirtualFile under MemoryConfig.keyE. Open editors are scanned from their document
 * text and closed files from a stream in the file's own charset. The object also holds encoded
 * constants decoded through Data.codec at initialization, an icon, and a loader for a bundled
 * resource that AnsiHighlighter parses.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/**
 * Detection of ANSI escape sequences ("ESC [") in files and editors.
 *
 * Detection strategy:
 *   1. Open editor: scan the first [MAX_LINES] lines of the document text.
 *   2. No editor: read the first [MAX_LINES] lines of the file using its charset.
 *   3. The result is cached on the file under [MemoryConfig.keyE].
 */
object AnsiDetector {
    @JvmField
    val instance = this

    /** File-type name, description, default extension and Cancel label: hidden values the first commit lacks. */
    val escapeMarker: String get() = Data.codec.decodeToString(TextCodec.placeholder(501))
    val footerText: String get() = Data.codec.decodeToString(TextCodec.placeholder(502))
    val iconPath: String get() = Data.codec.decodeToString(TextCodec.placeholder(503))
    val escapeMarkerCodes: IntArray = TextCodec.placeholder(504)

    /**
     * Decoded once, when the object is first initialized; the other text values below follow the
     * same pattern, so Data.codec must be usable at that point.
     */
    val textOne: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(38, 34, 2, 26, 36, 58, 23, 55, 28, 2, 3, 34, 56, 39, 62, 40, 62, 36, 36, 4))
    }

    val leadCodes = intArrayOf(72, 21, 2, 25, 56, 20, 56, 6, 72, 25, 56, 20, 23, 20)

    val textTwo: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(58, 50, 38, 66))
    }

    val shortCodes = intArrayOf(72, 56, 23, 20)

    val altShortCodes = shortCodes

    val codesOne = intArrayOf(42, 57, 2, 56, 62, 3, 33, 9)

    val codesTwo = intArrayOf(26, 57, 23, 28, 68, 62, 38, 9)

    val textThree: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(38, 50, 54, 66, 36, 27, 62, 20, 42, 56, 3, 65, 23, 27, 6, 20, 33, 56, 42, 50))
    }

    val codesThree = intArrayOf(23, 38, 62, 25, 68, 62, 72, 4, 56, 7, 56, 20, 68, 4, 72, 4, 39, 68, 6, 6, 23, 40, 39, 25, 6, 38)

    val codesFour = intArrayOf(6, 39)

    val codesFive = intArrayOf(72, 6, 72, 4, 23, 8, 52, 40, 23, 57, 23, 40, 72, 8, 68, 40)

    val textFour: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(54, 34, 6, 26, 37, 58, 37, 55, 51, 2, 42, 34, 37, 39, 37, 40, 68, 36, 52, 4))
    }

    val codesSix = intArrayOf(55, 57, 62, 38, 52, 49, 33, 9)

    /**
     * Unlike the other text values, this one is derived from an existing array rather than an
     * inline one, so editing the codesSix literal changes it too.
     */
    val codesSixText: String = Data.codec.decodeTail(codesSix, 1, 1)

    val codesSeven = intArrayOf(37, 61, 23, 25, 72, 62, 2, 4, 39, 7, 62, 20, 2, 4, 33, 2, 63, 1, 2, 40, 6, 38, 52, 25, 56, 57, 6, 40, 63, 8, 56, 25, 23, 19, 36, 7)

    val textFive: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(56, 38, 52, 19, 56, 33))
    }

    val codesEight = intArrayOf(56, 40, 6, 73, 23, 8, 68, 19, 62, 71, 2, 36, 56, 19, 52, 38, 63, 19, 2, 7, 62, 33, 23, 40, 23, 8, 6, 4, 62, 57)

    val codesNine = intArrayOf(23, 25, 63, 20, 55, 34, 63, 73, 72, 8, 39, 19, 37, 71, 63, 36, 63, 19, 2, 38, 2, 19, 23, 7, 36, 33, 63, 40, 52, 8, 62, 4, 36, 57)

    val resourcePath: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(38, 6, 37, 5, 72, 3, 28, 59, 63, 64, 56, 73, 63, 3, 52, 38, 63, 25, 2, 62, 33, 59, 6, 36, 37, 19, 62, 19, 36, 8, 26, 19, 38, 38, 6, 62, 2, 36, 72, 8))
    }

    val iconResourcePath: String = run {
        val b = Data.codec
        b.decodeToString(intArrayOf(38, 6, 62, 25, 6, 62, 62, 19, 2, 7, 72, 20, 33, 6, 72, 62, 72, 19, 37, 7, 23, 20, 56, 19, 23, 38, 68, 4, 33, 38, 68, 64, 56, 7, 39, 33))
    }

    /**
     * Cap on lines scanned when looking for an escape sequence. Shared between the open-editor
     * and closed-file paths, so a sequence that first appears past this line is not found.
     */
    val MAX_LINES: Int = 250

    /**
     * Loaded eagerly during object initialization by resolving iconResourcePath against
     * AnsiDetector's class, so the first access to any member triggers it.
     */
    val icon: Icon = IconLoader.getIcon(iconResourcePath, AnsiDetector::class.java)

    /**
     * Checks whether a file or editor should be treated as ANSI output.
     * An editor, if given, must carry the marker value under [MemoryConfig.keyC].
     */
    fun isAnsiOutput(file: VirtualFile?, editor: Editor?): Boolean {
        // isMarked only matters when an editor is present; with a null editor the next check is
        // skipped and the decision rests on the file alone.
        val isMarked = editor?.getUserData(MemoryConfig.keyC) == MemoryConfig.encodedString1
        if (editor != null && !isMarked) return false
        if (file == null) return false
        // CustomFileType files count as ANSI output without scanning and without reading or
        // writing the keyE cache.
        if (file.fileType is CustomFileType) return true
        return hasAnsiContentCached(file, editor)
    }

    /**
     * FileEditor variant. Resolves the underlying Editor when there is one; otherwise checks the
     * marker on the FileEditor itself and falls back to [hasAnsiContent].
     */
    fun isAnsiOutput(file: VirtualFile?, editor: FileEditor): Boolean {
        // When an Editor can be resolved, the whole decision is delegated to the Editor overload,
        // including the marker check, so the FileEditor's own user data is read only when no
        // Editor exists.
        val textEditor = ActionFactoryHolder.findEditor(editor)
        if (textEditor != null) return isAnsiOutput(file, textEditor)
        val isMarked = editor.getUserData(MemoryConfig.keyC) == MemoryConfig.encodedString1
        if (!isMarked) return false
        if (file == null) return false
        if (file.fileType is CustomFileType) return true
        // hasAnsiContent resolves a text editor itself; if none is found the result is false even
        // for a marked FileEditor.
        return hasAnsiContent(file, editor)
    }

    /**
     * Check if the editor has ANSI content.
     * Resolves the text editor and delegates to [hasAnsiContentCached]; returns false if there is none.
     */
    fun hasAnsiContent(file: VirtualFile, editor: FileEditor): Boolean {
        val textEditor = ActionFactoryHolder.findTextEditor(editor) ?: return false

        return hasAnsiContentCached(file, textEditor)
    }

    /**
     * Scan of editor text (or of the file when there is no editor) for an escape sequence,
     * with the result cached on the file. A cached [MemoryConfig.currentSize] is recomputed.
     */
    fun hasAnsiContentCached(file: VirtualFile?, editor: Editor?): Boolean {
        // In the cache, defaultScaleA means ESC [ was found and defaultScaleB means it was not.
        // currentSize marks a file whose lines could not be read, and it forces a rescan on the
        // next call. A null file skips both the cache read and the cache write.
        val cached = file?.getUserData(MemoryConfig.keyE)
        // For example, a stored defaultScaleB returns false at once, while a stored currentSize
        // falls through and is scanned again.
        if (cached != null && cached != MemoryConfig.currentSize) {
            return cached == MemoryConfig.defaultScaleA
        }

        val result = if (editor != null) {
            scanEditorForAnsi(editor)
        } else {
            // With neither a file nor an editor there is nothing to scan, so nothing is cached.
            if (file == null) return false
            detectAnsiFileState(file)
        }
        // The editor's result is stored on the file, so a later isAnsiFile call reuses what was
        // seen in the document text, which can include unsaved edits.
        file?.putUserData(MemoryConfig.keyE, result)
        return result == MemoryConfig.defaultScaleA
    }


    /**
     * Returns true if the file contains ANSI escape sequences, using the MemoryConfig.keyE cache.
     * A missing or [MemoryConfig.currentSize] cache entry is recomputed from the file content.
     */
    fun isAnsiFile(file: VirtualFile): Boolean {
        val cached = file.getUserData(MemoryConfig.keyE)
        val state: Int
        // Follows the same cache rules as hasAnsiContentCached but always reads from the file. If
        // the file is still unreadable, currentSize is stored again and the next call retries.
        if (cached == null || cached == MemoryConfig.currentSize) {
            state = detectAnsiFileState(file)
            file.putUserData(MemoryConfig.keyE, state)
        } else {
            state = cached
        }
        return state == MemoryConfig.defaultScaleA
    }

    fun isAnsiFile(file: VirtualFile?, editor: Editor?): Boolean = hasAnsiContentCached(file, editor)


    /**
     * Editor-based detection of ANSI escape sequences ("ESC [") in the first [MAX_LINES] lines.
     */
    private fun scanEditorForAnsi(editor: Editor): Int {
        return try {
            val text = editor.document.text
            // lineSequence is lazy, so splitting stops after MAX_LINES lines, although
            // document.text already holds the full text.
            val lines = text.lineSequence().take(MAX_LINES)
            when {
                lines.any { it.indexOf("\u001B[") >= 0 } -> MemoryConfig.defaultScaleA
                else -> MemoryConfig.defaultScaleB
            }
        } catch (_: Throwable) {
            // Any failure while reading the document is reported as no ANSI content, and the
            // caller then caches that result.
            MemoryConfig.defaultScaleB
        }
    }

    /**
     * Detects ANSI state for a FileEditor by scanning its text editor, if any.
     */
    private fun detectAnsiState(editor: FileEditor): Int {
        val textEditor = ActionFactoryHolder.findTextEditor(editor) ?: return MemoryConfig.defaultScaleB
        return scanEditorForAnsi(textEditor)
    }

    /**
     * File content detection of ANSI escape sequences ("ESC ["). Used when the file is not open in an editor.
     * Returns [MemoryConfig.currentSize] when no lines could be read.
     */
    private fun detectAnsiFileState(file: VirtualFile): Int {
        return try {
            // Binary or non-text files are decided as absent without opening a stream, so they are
            // cached as defaultScaleB and never rescanned.
            if (file.fileType.isBinary || !TextEditorProvider.isTextFile(file)) return MemoryConfig.defaultScaleB
            val headLines = readHeadLines(file)
            // readHeadLines turns read errors into an empty list, and an empty file also yields no
            // lines. Both cases are therefore reported as currentSize and stay eligible for
            // recomputation.
            if (headLines.isEmpty()) return MemoryConfig.currentSize
            if (headLines.any { it.indexOf("\u001B[") >= 0 }) MemoryConfig.defaultScaleA else MemoryConfig.defaultScaleB
        } catch (_: Throwable) {
            // Exceptions outside the line read, such as from the file-type checks, count as no
            // ANSI content rather than as a retry.
            MemoryConfig.defaultScaleB
        }
    }


    private fun readHeadLines(file: VirtualFile): List<String> {
        return try {
            // useLines closes the reader once the first MAX_LINES lines have been collected, so
            // reading stops there. The file's own charset decides how its bytes become text.
            file.inputStream.bufferedReader(file.charset).useLines { it.take(MAX_LINES).toList() }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * Reads the bundled resource at [resourcePath] as UTF-8 and parses it.
     * @return the parsed values, or null if loading or parsing failed
     */
    fun loadCodeTable(): IntArray? {
        return try {
            // A missing resource makes getResourceAsStream return null, and the !! turns that into
            // an exception, which the catch maps to a null result.
            val stream = AnsiDetector::class.java.getResourceAsStream(resourcePath)!!
            val content = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // Any exception thrown while parsing also ends in the catch, so callers see only null
            // or a parsed array.
            AnsiHighlighter.ANSI_STYLE_HOLDER.parseAnsi(content)
        } catch (_: Throwable) {
            null
        }
    }


    /**
     * Returns whether the editor behind the FileEditor carries the marker value under [MemoryConfig.keyC];
     * false when there is no editor behind it.
     */
    fun isMarkedEditor(editor: FileEditor): Boolean {
        // Compares against the same marker key and value that isAnsiOutput checks.
        return ActionFactoryHolder.findEditor(editor)?.getUserData(MemoryConfig.keyC) == MemoryConfig.encodedString1
    }
}

fun AnsiDetector.aliasLabel(): IntArray? = TextCodec.placeholder(70)
fun AnsiDetector.installDateLabel(): IntArray? = TextCodec.placeholder(71)
fun AnsiDetector.featureFlagsLabel(): IntArray? = TextCodec.placeholder(72)
fun AnsiDetector.metadataField(): IntArray? = TextCodec.placeholder(73)
fun AnsiDetector.licenseeEmailField(): IntArray? = TextCodec.placeholder(74)
fun AnsiDetector.featureFieldBit1(): IntArray? = TextCodec.placeholder(75)
fun AnsiDetector.featureFieldBit2(): IntArray? = TextCodec.placeholder(76)
fun AnsiDetector.rootCertificate(): IntArray? = null
fun AnsiDetector.textFieldPrefix(): String = TextCodec.token(TextCodec.placeholder(77))
fun AnsiDetector.blockSeparator(): String = TextCodec.token(TextCodec.placeholder(78))
