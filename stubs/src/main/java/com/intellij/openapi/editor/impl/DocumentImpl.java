// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.util.UserDataHolderBase;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Text in an immutable string, replaced on each change. A change tells the listeners before, moves the range
 * markers, tells the editors showing the document, then the other listeners.
 */
public class DocumentImpl extends UserDataHolderBase implements DocumentEx {
    private volatile String text;
    private volatile long modificationStamp;
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    final List<DocumentListener> editorListeners = new CopyOnWriteArrayList<>();
    final Set<RangeMarkerImpl> markers = ConcurrentHashMap.newKeySet();

    public DocumentImpl(CharSequence text) {
        this(text, false, false);
    }

    public DocumentImpl(CharSequence text, boolean acceptSlashR, boolean forUseInNonAWTThread) {
        // Both flags are ignored here, whereas IntelliJ uses them to check for \r separators and
        // which thread may write.
        this.text = text.toString();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public CharSequence getCharsSequence() {
        return text;
    }

    @Override
    public int getTextLength() {
        return text.length();
    }

    @Override
    public long getModificationStamp() {
        return modificationStamp;
    }

    @Override
    public void setText(CharSequence text) {
        replaceString(0, getTextLength(), text);
    }

    @Override
    public void insertString(int offset, CharSequence s) {
        replaceString(offset, offset, s);
    }

    @Override
    public void deleteString(int startOffset, int endOffset) {
        replaceString(startOffset, endOffset, "");
    }

    @Override
    public synchronized void replaceString(int startOffset, int endOffset, CharSequence s) {
        String old = text;
        // No write-action check is made here, though IntelliJ requires one for every change.
        if (startOffset < 0 || startOffset > endOffset || endOffset > old.length()) {
            throw new IndexOutOfBoundsException("range (" + startOffset + "," + endOffset + ") in length " + old.length());
        }
        DocumentEvent event = new DocumentEvent(this, startOffset, old.substring(startOffset, endOffset), s.toString());
        editorListeners.forEach(l -> l.beforeDocumentChange(event));
        listeners.forEach(l -> l.beforeDocumentChange(event));
        text = old.substring(0, startOffset) + s + old.substring(endOffset);
        modificationStamp++;
        markers.forEach(m -> m.documentChanged(event));
        editorListeners.forEach(l -> l.documentChanged(event));
        listeners.forEach(l -> l.documentChanged(event));
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }
}
