// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    private FileUtil() {
    }

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        inputStream.transferTo(outputStream);
    }
}
