// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.Icon;

public interface FileType {
    String getName();

    String getDescription();

    String getDefaultExtension();

    Icon getIcon();

    boolean isBinary();

    boolean isReadOnly();

    /** The charset name this type dictates for the file, or null. */
    String getCharset(VirtualFile file, byte[] content);
}
