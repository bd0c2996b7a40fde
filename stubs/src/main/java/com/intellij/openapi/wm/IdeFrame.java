// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.wm;

/** A main window of the IDE. */
public interface IdeFrame {
}
