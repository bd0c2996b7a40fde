// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setIndeterminate(boolean indeterminate);
}
