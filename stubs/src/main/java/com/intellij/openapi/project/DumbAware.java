// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.project;

/** Marks what may run while indexes are being built. */
public interface DumbAware {
}
