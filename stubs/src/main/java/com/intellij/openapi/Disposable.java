// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
