/*
 * Project-bus listener told of an editor whose ANSI colours should be tracked.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.messages.Topic;

public interface EditorAction {
   Topic<EditorAction> TOPIC = Topic.create(EditorAction.class.getName(), EditorAction.class);

   static Topic<EditorAction> changeTopic() {
      return TOPIC;
   }

   void perform(Editor editor);
}
