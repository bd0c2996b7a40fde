/*
 * Tells the project's FileListener subscribers of a renamed or moved file, whose type may have
 * changed.
 */
package app.editor.text

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.listeners.RefactoringElementListener

class FileRenameListener : RefactoringElementListener {
    override fun elementMoved(newElement: PsiElement) = publish(newElement)

    override fun elementRenamed(newElement: PsiElement) = publish(newElement)

    private fun publish(element: PsiElement) {
        val file = (element as? PsiFile)?.virtualFile ?: return
        element.project.messageBus.syncPublisher(FileListener.TOPIC).onFileEvent(file)
    }
}
