// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

/** Application topic: the document of a file was loaded or reloaded from disk. */
public interface FileDocumentManagerListener {
    Topic<FileDocumentManagerListener> TOPIC = Topic.create("FileDocumentManagerListener", FileDocumentManagerListener.class);

    default void fileContentLoaded(VirtualFile file, Document document) {
    }

    default void fileContentReloaded(VirtualFile file, Document document) {
    }
}
