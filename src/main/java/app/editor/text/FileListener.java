/*
 * Project-bus listener told of a file whose editors must be checked again (for example after a
 * rename).
 */
package app.editor.text;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public interface FileListener {
   Topic<FileListener> TOPIC = Topic.create(FileListener.class.getName(), FileListener.class);

   void onFileEvent(VirtualFile file);
}
