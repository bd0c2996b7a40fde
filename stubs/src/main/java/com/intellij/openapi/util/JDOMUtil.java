// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

import org.jdom.Element;

public final class JDOMUtil {
    private JDOMUtil() {
    }

    /** True for a null element or one without attributes and content. */
    public static boolean isEmpty(Element element) {
        return element == null || element.getAttributes().isEmpty() && element.getContent().isEmpty();
    }
}
