// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A file or folder; the charset is the one set, else the one its byte order mark names, else UTF-8. */
public abstract class VirtualFile extends UserDataHolderBase {
    private Charset charset;

    public abstract String getName();

    /** The path with '/' separators. */
    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract VirtualFile getParent();

    public abstract long getLength();

    public abstract InputStream getInputStream() throws IOException;

    public abstract boolean exists();

    /** The byte order mark the content starts with, or null. */
    public abstract byte[] getBOM();

    public boolean isInLocalFileSystem() {
        return false;
    }

    public String getCanonicalPath() {
        return getPath();
    }

    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFile(this);
    }

    public Charset getCharset() {
        if (charset != null) {
            return charset;
        }
        byte[] bom = getBOM();
        if (bom == null || bom.length == 3) {
            return StandardCharsets.UTF_8;
        }
        return bom[0] == (byte) 0xFE ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_16LE;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
