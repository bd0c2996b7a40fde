/*
 * Supplies the one shared rename listener from SearchConstants for any PsiFile being refactored,
 * and null for every other element, so only file-level refactorings reach that listener.
 */
package app.editor.text;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;

public final class PsiFileRenameListenerProvider implements RefactoringElementListenerProvider {
    public RefactoringElementListener getListener(PsiElement element) {
        if (element != null && element instanceof PsiFile) {
            return SearchConstants.instance.getRenameListener();
        }
        return null;
    }
}
