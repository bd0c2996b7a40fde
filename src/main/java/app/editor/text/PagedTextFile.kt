/*
 * Splits a file's bytes into fixed-size pages and decodes each page with the file's charset.
 * loadPage computes a page's byte range by pushing both edges forward through alignToCharBoundary.
 * It first skips bytes that cannot start a character in that charset, then skips past a line break
 * if one lies within lookahead bytes. All reads share one ByteSource and its seek position, so
 * loadPage, setCharset and setContent run under the lock. length keeps the last measured size,
 * which lets threads that cannot get the lock still return a value.
 */
package app.editor.text

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Represents a text file as a list of pages, each of which has fixed number of bytes.
 *
 * A pages can only be read as text when the text decoding is set correctly.
 *
 * Each page boundary is moved forward to the next character boundary and, if a line break
 * follows within [lookahead] bytes, past that line break.
 */
class PagedTextFile(
    /** Number of bytes of each page */
    val pageSize: Int,
    /** Number of bytes searched after a page boundary for a line break */
    private val lookahead: Int, public val file: VirtualFile, content: String? = null
) {

    public val charsetName: String get() = file.charset.name()
    public val fileName: String get() = file.name

    private val lock = ReentrantLock()
    private val source = ByteSource(file, content)
    /**
     * -1 means no size has been measured yet; it stays -1 if the measurement in init throws, and
     * the exception is only logged.
     */
    private var cachedLength: Long = -1

    init {
        try {
            cachedLength = source.length()
        } catch (e: IOException) {
            logger.warn(e)
        }
    }

    /**
     * Rounds up: a length of 2500 with pageSize 1000 gives 3 pages, and an empty source gives 0
     * pages.
     */
    val pageCount: Long get() = (length + pageSize - 1) / pageSize
    val length: Long
        get() {
            // A thread that already holds the lock measures again directly. Another thread
            // measures only if tryLock succeeds without waiting. Otherwise it returns the cached
            // value, and it blocks only when nothing has been measured yet.
            if (lock.isHeldByCurrentThread) cachedLength = source.length()
            else if (lock.tryLock()) {
                try {
                    cachedLength = source.length()
                } finally {
                    lock.unlock()
                }
            } else if (cachedLength == -1L) {
                lock.withLock {
                    cachedLength = source.length()
                }
            }
            return cachedLength
        }
    val isClosed: Boolean get() = source.isClosed

    /**
     * The charset is changed under the lock so it cannot switch partway through a loadPage call.
     */
    public fun setCharset(charset: Charset) = lock.withLock { file.charset = charset }

    @Throws(IOException::class)
    fun close() = lock.withLock { source.close() }

    /**
     * The bytes are replaced under the lock so they cannot change partway through a loadPage call.
     */
    public fun setContent(content: String?) = lock.withLock { source.setText(content) }

    fun loadPage(pageNum: Long): String? = lock.withLock {
        // Both ends of the page are moved forward to a character boundary and past a nearby line break.
        val pageCount = this.pageCount
        // Out-of-range numbers give null, so page 0 of an empty source is null rather than empty
        // text.
        if (pageNum < 0 || pageNum >= pageCount) return null
        val startBound = pageNum * pageSize
        // Page 0 always starts at byte 0, so no leading bytes of the file are skipped.
        val startOffset = if (pageNum == 0L) 0L
            else startBound + alignToCharBoundary(startBound, source, file.charset, lookahead)
        // A start pushed onto or past the last byte yields an empty string, not null.
        if (startOffset > source.length() - 1) return ""
        val nextBound = (startBound + pageSize)
        // The last page ends exactly at the source length, with no alignment.
        val endBound = if (nextBound >= source.length()) source.length()
            else nextBound + alignToCharBoundary(nextBound, source, file.charset, lookahead)
        source.seek(startOffset)
        // Both ends use the same alignment from the same bound, so pages meet without gaps or
        // overlap. With pageSize 1000, page 1 might start at 1000+3=1003 and end at 2000+5=2005,
        // giving 1002 bytes; page 2 then starts at 2005.
        val bytes = ByteArray((endBound - startOffset).toInt())
        source.readFully(bytes)
        return EncodingDetector.decode(bytes, file.charset)
    }

    /**
     * Returns the number of bytes to skip from startBound: the character-boundary skip, plus the
     * encoded length of the text up to and including the first line break in the rest of the
     * window. For example, in UTF-8 with a skip of 1, look 64 and decoded text "ab\ncd", the break
     * index becomes 3, giving 1+3=4.
     */
    private fun alignToCharBoundary(startBound: Long, source: ByteSource, charset: Charset, look: Int): Int {
        val leftExtra = charBoundaryOffset(startBound, source, charset)
        // When the boundary skip alone reaches look, no line break is searched for.
        if (leftExtra >= look) return leftExtra
        // Near the end of the source, only the bytes remaining after the skip are read.
        val buf = ByteArray(if (startBound + look < source.length()) look - leftExtra
            else (source.length() - startBound - leftExtra).toInt())
        source.seek(startBound + leftExtra)
        source.readFully(buf)
        val window = EncodingDetector.decode(buf, charset)
        var i = window.indexOf('\n')
        // '\n' is searched first, so a "\r\n" pair stays together; a lone '\r' is used only when
        // the window has no '\n'.
        if (i != -1) i++
        else i = window.indexOf('\r').let { if (it != -1) it + 1 else -1 }
        if (i != -1) {
            // Java's UTF-16 encoder writes a byte order mark, which would add 2 to the count;
            // UTF_16BE encodes the same units without it.
            val breakLength = if (charset == StandardCharsets.UTF_16)
                    window.substring(0, i).toByteArray(StandardCharsets.UTF_16BE).size
                else window.substring(0, i).toByteArray(charset).size
            return leftExtra + breakLength
        }
        return leftExtra
    }

    /** Returns the number of bytes to skip at the left end to reach a character boundary. */
    private fun charBoundaryOffset(startBound: Long, source: ByteSource, charset: Charset): Int {
        // UTF-8 skips continuation bytes, the UTF-16 family checks for a surrogate, and the two
        // EncodingDetector charsets round up to a 4-byte step; every other charset returns 0.
        val shift = when {
            charset.compareTo(StandardCharsets.UTF_8) == 0 -> // +0 to +3 bytes
                utf8ContinuationCount(startBound, source)
            charset.compareTo(StandardCharsets.UTF_16) == 0 ||
                charset.compareTo(StandardCharsets.UTF_16BE) == 0 ||
                charset.compareTo(StandardCharsets.UTF_16LE) == 0 -> // +0 to +3 bytes
                utf16SurrogateOffset(startBound, source, charset)
            charset.compareTo(EncodingDetector.getUtf32BeCharset()) == 0 ||
                charset.compareTo(EncodingDetector.getUtf32LeCharset()) == 0 -> // +0 to +3 bytes
                utf32PaddingOffset(startBound)
            else -> 0 // Ignore every other
        }
        return shift
    }

    /**
     * Counts bytes of the form 10xxxxxx (mask 192, value 128) from position, stopping at the first
     * other byte or at the end of data. For example, 0x80 0x80 0x41 gives 2. Four continuation
     * bytes in a row cannot belong to one character, so that case is logged and gives 0.
     */
    private fun utf8ContinuationCount(position: Long, source: ByteSource): Int {
        var shift = 0
        source.seek(position)
        repeat(4) {
            val aByte = try {
                source.readByte()
            } catch (e: EOFException) {
                return shift
            }
            if ((aByte.toInt() and 192) == 128) shift++ else return shift
        }
        logger.warn(invalidSequenceWarning)
        return 0
    }

    /** Returns the number of bytes to skip due to padding */
    private fun utf32PaddingOffset(position: Long): Int {
        // For example, position 1001 gives 1001 % 4 = 1, so 3 bytes are skipped to reach 1004.
        return if (position % 4 == 0L) 0
            else (4 - position % 4).toInt()
    }

    /** Returns the number of bytes to skip due to surrogate pairs. */
    private fun utf16SurrogateOffset(position: Long, source: ByteSource, charset: Charset): Int {
        // padding moves an odd offset to the next even one. The high byte of the code unit comes
        // first in big-endian order and second in little-endian order, which is why the seek
        // differs.
        val padding = (position % 2)
        if (charset.compareTo(StandardCharsets.UTF_16) == 0 ||
            charset.compareTo(StandardCharsets.UTF_16BE) == 0
        ) source.seek(position + padding)
        else source.seek(position + padding + 1)
        val aByte = source.readByte().toInt() and 0xFF

        // Only a high byte from 0xDC to 0xDF adds 2 bytes. For example, big-endian position 1001
        // with 0xDC at 1002 returns 1+2=3, giving a start of 1004.
        if (aByte <= 0xD8 || aByte >= 0xE0) return padding.toInt()
        if (aByte <= 0xDB) return padding.toInt()
        return padding.toInt() + 2
    }

    companion object {
        private val logger = Logger.getInstance(PagedTextFile::class.java)
        /**
         * The message logged by utf8ContinuationCount is built from an integer table through
         * StringCodec.
         */
        val invalidSequenceWarning = StringCodec.decode(intArrayOf(
            63, 24, 51, 34, 37, 26, 37, 58, 52, 55,
            55, 2, 72, 32, 39, 25, 56, 33, 68, 56,
            36, 38, 2, 25, 36, 33, 72, 56, 63, 8,
            72, 4, 39, 36, 38, 2, 68, 68, 6, 57,
            36, 25, 72, 8, 36, 19, 37, 36, 58, 2,
            37, 58, 68, 73, 56, 3, 37, 20, 52, 31,
            63, 20, 68, 8, 37, 4, 39, 6, 63, 54,
            58, 2, 55, 29, 62, 40, 63, 7, 21, 4,
            72, 8, 28, 2, 37, 57, 23, 4, 6, 62,
            37, 19, 23, 57, 63, 4, 38, 2, 52, 49,
            23, 25, 52, 38, 62, 4, 3, 2, 39, 62,
            52, 19, 63, 36, 62, 36, 62, 4, 6, 62,
            56, 8, 2, 38, 68, 31, 9, 2, 39, 25,
            52, 7, 38, 2, 72, 22, 62, 72, 63, 17,
            54, 59, 51, 28, 38, 38, 58, 2, 68, 72,
            23, 56, 56, 4, 39, 36, 68, 4, 54, 2,
            6, 40, 6, 36, 36, 4, 42, 2, 6, 6,
            23, 19, 36, 36, 62, 4, 51, 2, 39, 8,
            62, 56, 63, 40, 62, 7, 55, 2, 9, 51,
            21, 2, 23, 3, 68, 31, 39, 8, 62, 4,
            52, 20, 55, 2, 37, 19, 52, 7, 39, 4,
            33, 2, 37, 40, 23, 49, 23, 8, 6, 4,
            63, 36, 9, 2, 52, 40, 39, 7, 39, 19,
            63, 8, 62, 56, 2, 4, 37, 36, 38, 5,
            51, 2, 52, 39, 37, 56, 62, 25, 23, 62,
            52, 56, 55, 2, 6, 6, 37, 40, 56, 8,
            56, 62, 68, 56, 42, 2, 68, 3, 52, 25,
            39, 8, 51, 2, 2, 6, 52, 40, 23, 20,
            72, 59, 55, 2, 28, 19, 26, 7, 52, 65,
            72, 65, 56, 65, 23, 65, 2, 65, 23, 65
        ))
    }
}
