// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListenerProvider {
    /** A listener for the element about to be refactored, or null. */
    RefactoringElementListener getListener(PsiElement element);
}
