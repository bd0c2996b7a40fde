// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

/** A caret of an editor; the stand-in's editors have one and pass null for "all carets". */
public interface Caret {
}
