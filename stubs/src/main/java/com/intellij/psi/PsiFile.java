// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    VirtualFile getVirtualFile();
}
