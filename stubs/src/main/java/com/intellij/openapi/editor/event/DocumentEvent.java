// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import java.util.EventObject;

/** At the offset, oldFragment was replaced by newFragment. */
public class DocumentEvent extends EventObject {
    private final int offset;
    private final CharSequence oldFragment;
    private final CharSequence newFragment;

    /**
     * Concrete here, though IntelliJ's DocumentEvent is abstract; the old fragment is exposed only
     * through its length.
     */
    public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
        super(document);
        this.offset = offset;
        this.oldFragment = oldFragment;
        this.newFragment = newFragment;
    }

    public Document getDocument() {
        return (Document) getSource();
    }

    public int getOffset() {
        return offset;
    }

    public int getOldLength() {
        return oldFragment.length();
    }

    public int getNewLength() {
        return newFragment.length();
    }

    public CharSequence getNewFragment() {
        return newFragment;
    }
}
