// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

/** A piece of HTML; toString renders it. */
public abstract class HtmlChunk {
    public static HtmlChunk text(String text) {
        return new HtmlChunk() {
            @Override
            void appendTo(StringBuilder sb) {
                for (char c : text.toCharArray()) {
                    switch (c) {
                        case '<': sb.append("&lt;"); break;
                        case '>': sb.append("&gt;"); break;
                        case '&': sb.append("&amp;"); break;
                        case '"': sb.append("&quot;"); break;
                        default: sb.append(c);
                    }
                }
            }
        };
    }

    public Element bold() {
        return new Element("b", List.of(this));
    }

    abstract void appendTo(StringBuilder sb);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }

    /** A tag around child chunks. */
    public static final class Element extends HtmlChunk {
        private final String tag;
        private final List<HtmlChunk> children;

        Element(String tag, List<HtmlChunk> children) {
            this.tag = tag;
            this.children = new ArrayList<>(children);
        }

        @Override
        void appendTo(StringBuilder sb) {
            sb.append('<').append(tag).append('>');
            for (HtmlChunk child : children) {
                child.appendTo(sb);
            }
            sb.append("</").append(tag).append('>');
        }
    }
}
