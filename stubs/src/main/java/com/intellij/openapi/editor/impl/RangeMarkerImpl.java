// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;

/** Moves with edits: text inserted at either end stays outside; it becomes invalid when its whole range is replaced or too little is left. */
class RangeMarkerImpl implements RangeMarker {
    private final DocumentImpl document;
    private final boolean allowEmpty;
    private volatile int start;
    private volatile int end;
    private volatile boolean valid = true;

    RangeMarkerImpl(DocumentImpl document, int start, int end, boolean allowEmpty) {
        this.document = document;
        this.start = start;
        this.end = end;
        this.allowEmpty = allowEmpty;
        document.markers.add(this);
    }

    void documentChanged(DocumentEvent e) {
        int o = e.getOffset();
        int oldEnd = o + e.getOldLength();
        int delta = e.getNewLength() - e.getOldLength();
        boolean replaced = start < end && o <= start && end <= oldEnd;
        int s = start < o ? start : start >= oldEnd ? start + delta : o;
        int t = end <= o ? end : end >= oldEnd ? end + delta : o + e.getNewLength();
        start = s;
        end = t;
        if (replaced || s > t || s == t && !allowEmpty) {
            dispose();
        }
    }

    void dispose() {
        valid = false;
        document.markers.remove(this);
    }

    @Override
    public int getStartOffset() {
        return start;
    }

    @Override
    public int getEndOffset() {
        return end;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
