// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

/** Answers data by key name (see CommonDataKeys); null when it has none. */
public interface DataContext {
    Object getData(String dataId);
}
