/*
 * The callback that receives the file, editor and project of an editor change; Keys builds its
 * message-bus topic from this interface.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public abstract interface EditorChangeHandler {
    /**
     * Interface fields are implicitly static final, so referencing this forces Keys to initialize.
     */
    Keys holder = Keys.INSTANCE;

    void onEditorChanged(VirtualFile file, Editor editor, Project project);

    @SuppressWarnings("unchecked")
    static Topic<EditorChangeHandler> topic() {
        return (Topic<EditorChangeHandler>) holder.getChangeTopic();
    }

    static int[] leaseTimeKey() {
        return TextCodec.placeholder(60);
    }

    static int[] restrictionsField() {
        return TextCodec.placeholder(61);
    }
}
