// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import java.util.List;

/** Project topic: a file was opened, told at once with its new editors. */
public interface FileOpenedSyncListener {
    Topic<FileOpenedSyncListener> TOPIC = Topic.create("FileOpenedSyncListener", FileOpenedSyncListener.class);

    default void fileOpenedSync(FileEditorManager source, VirtualFile file, List<FileEditorWithProvider> editorsWithProviders) {
    }
}
