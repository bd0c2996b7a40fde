// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
    public static File virtualToIoFile(VirtualFile file) {
        return new File(file.getPath());
    }
}
