// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.vfs.VirtualFile;

/** A part of a project with its content roots. */
public interface Module {
    VirtualFile[] getContentRoots();
}
