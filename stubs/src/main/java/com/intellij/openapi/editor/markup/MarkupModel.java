// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.markup;

/** The highlighters of an editor; the editor paints their attributes over the text. */
public interface MarkupModel {
    RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                         HighlighterTargetArea targetArea);

    void removeHighlighter(RangeHighlighter highlighter);
}
