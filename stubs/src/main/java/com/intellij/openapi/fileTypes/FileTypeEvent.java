// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileTypes;

import java.util.EventObject;

public class FileTypeEvent extends EventObject {
    public FileTypeEvent(Object source) {
        super(source);
    }
}
