// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public final class HtmlBuilder {
    private final List<HtmlChunk> chunks = new ArrayList<>();

    public HtmlBuilder append(HtmlChunk chunk) {
        chunks.add(chunk);
        return this;
    }

    public HtmlChunk.Element wrapWithHtmlBody() {
        return new HtmlChunk.Element("html", List.of(new HtmlChunk.Element("body", chunks)));
    }
}
