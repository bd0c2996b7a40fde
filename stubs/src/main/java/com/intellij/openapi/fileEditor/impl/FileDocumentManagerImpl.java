// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileDocumentManagerListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Loads a file's text (BOM dropped, decoded with the file's charset, line ends made '\n') into a document that the
 * file keeps under HARD_REF_TO_DOCUMENT_KEY; clearing that key lets the next request load it again.
 */
public class FileDocumentManagerImpl extends FileDocumentManager {
    public static final Key<Document> HARD_REF_TO_DOCUMENT_KEY = Key.create("HARD_REF_TO_DOCUMENT_KEY");
    /** Marks a document whose text must not be replaced from disk. */
    public static final Key<Object> NOT_RELOADABLE_DOCUMENT_KEY = Key.create("NOT_RELOADABLE_DOCUMENT_KEY");
    private static final Key<VirtualFile> FILE_KEY = Key.create("FILE_KEY");

    @Override
    public synchronized Document getDocument(VirtualFile file) {
        Document document = file.getUserData(HARD_REF_TO_DOCUMENT_KEY);
        if (document != null || file.isDirectory() || file.getFileType().isBinary()) {
            return document;
        }
        byte[] bytes;
        try (InputStream in = file.getInputStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] bom = file.getBOM();
        int skip = bom == null ? 0 : bom.length;
        String text = new String(bytes, skip, bytes.length - skip, file.getCharset()).replace("\r\n", "\n").replace('\r', '\n');
        document = new DocumentImpl(text);
        document.putUserData(FILE_KEY, file);
        file.putUserData(HARD_REF_TO_DOCUMENT_KEY, document);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(FileDocumentManagerListener.TOPIC)
                .fileContentLoaded(file, document);
        return document;
    }

    @Override
    public VirtualFile getFile(Document document) {
        return document.getUserData(FILE_KEY);
    }
}
