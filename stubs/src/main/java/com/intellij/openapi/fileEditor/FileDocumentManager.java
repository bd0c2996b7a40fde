// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileDocumentManager {
    public static FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getService(FileDocumentManager.class);
    }

    /** The file's document, loaded on first request; null for directories and binary files. */
    public abstract Document getDocument(VirtualFile file);

    /** The file a document was loaded from, or null. */
    public abstract VirtualFile getFile(Document document);
}
