/*
 * Listener told on the project bus after the viewer changed the pages or text of its editor.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic

interface EditorListener {
    fun onEditorChanged(editor: Editor)

    companion object {
        val topic: Topic<EditorListener> = Topic.create(EditorListener::class.java.name, EditorListener::class.java)
    }
}
