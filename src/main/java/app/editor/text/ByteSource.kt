/*
 * Gives positioned byte reads over a VirtualFile. A local file is read through a RandomAccessFile;
 * any other file is read from a byte array encoded from text with the file's charset. seek,
 * readFully and readByte share one position: the position field in memory mode, or the
 * RandomAccessFile pointer otherwise. With neither backing, length is 0, readByte returns 0 and
 * readFully does nothing.
 */
package app.editor.text

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.EOFException
import java.io.IOException
import java.io.RandomAccessFile

class ByteSource(private val file: VirtualFile, private var text: String? = null) {
    private val randomAccess = if (file.isInLocalFileSystem) {
            RandomAccessFile(VfsUtilCore.virtualToIoFile(file), readMode)
        } else null
    /**
     * The bytes are encoded once here; a later charset change has no effect until setText receives
     * a different string.
     */
    private var bytes = if (file.isInLocalFileSystem) null else text?.toByteArray(file.charset)
    private var position = 0L
    var isClosed = false

    fun length(): Long = randomAccess?.length()
            ?: bytes?.size?.toLong()
            ?: 0

    @Throws(IOException::class)
    fun close() {
        randomAccess?.close()
        // isClosed is set in both modes, though only the file-backed mode has a handle to close.
        isClosed = true
    }

    fun seek(offset: Long) {
        if (randomAccess == null) position = offset
        else randomAccess.seek(offset)
    }

    fun readFully(buffer: ByteArray) {
        if (randomAccess == null) {
            val bytes = bytes ?: return
            // An over-long request throws before copying and leaves position unchanged.
            if (bytes.size < position + buffer.size)
                throw EOFException()
            System.arraycopy(bytes, position.toInt(), buffer, 0, buffer.size)
            position += buffer.size
        } else randomAccess.readFully(buffer)
    }

    fun readByte(): Byte {
        randomAccess?.let { return it.readByte() }
        val bytes = bytes ?: return 0
        // Same end-of-data signal as the file-backed source
        if (position >= bytes.size) throw EOFException()
        return bytes[position++.toInt()]
    }

    fun setText(value: String?) {
        // The identity check skips re-encoding when the same String instance is passed again.
        if (value === text) return
        text = value
        bytes = value?.toByteArray(file.charset)
        // Null resets position to 0; otherwise position is clamped to the new size, so position
        // 500 with 300 new bytes becomes 300.
        if (value == null) position = 0
            else if (position >= bytes!!.size) position = bytes!!.size.toLong()
    }

    companion object {
        /**
         * Mode argument for the RandomAccessFile opened in the initializer.
         */
        val readMode = StringCodec.decode(intArrayOf(2, 36))
    }
}
