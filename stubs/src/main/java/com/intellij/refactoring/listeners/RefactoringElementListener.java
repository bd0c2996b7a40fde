// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

/** Hears what became of an element a refactoring moved or renamed. */
public interface RefactoringElementListener {
    void elementMoved(PsiElement newElement);

    void elementRenamed(PsiElement newElement);
}
