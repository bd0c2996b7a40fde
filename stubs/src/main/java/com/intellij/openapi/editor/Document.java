// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolder;

/** Editable text with '\n' line ends. */
public interface Document extends UserDataHolder {
    String getText();

    CharSequence getCharsSequence();

    int getTextLength();

    /** Grows with every change. */
    long getModificationStamp();

    void setText(CharSequence text);

    void insertString(int offset, CharSequence s);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, CharSequence s);

    void addDocumentListener(DocumentListener listener);
}
