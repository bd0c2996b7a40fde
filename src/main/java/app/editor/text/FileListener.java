package app.editor.text;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

/**
 * Project-bus listener told of a file whose editors must be checked again (for example after a rename).
 */
public interface FileListener {
   Topic<FileListener> TOPIC = Topic.create(FileListener.class.getName(), FileListener.class);

   void onFileEvent(VirtualFile file);
}
