// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
    Project getProject();
}
