// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileTypes;

public interface FileTypeListener {
    default void beforeFileTypesChanged(FileTypeEvent event) {
    }

    default void fileTypesChanged(FileTypeEvent event) {
    }
}
