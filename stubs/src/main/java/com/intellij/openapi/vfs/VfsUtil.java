// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {
    /** The file, or null when it does not exist; the stand-in always looks at the disk. */
    public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
        return LocalFileSystem.getInstance().findFileByIoFile(file);
    }
}
