/*
 * File editor state made of the caret's page and its offset inside that page, both changeable
 * through setters. Two states merge only when the other is also an EditorPosition with equal values in
 * both fields, and the level argument is ignored. toString prints both values; for example, caret page 3
 * and offset 120 give [p3,s120]. cachedIndex starts at -1 and enabled starts true, and both are
 * static, so all instances and callers share one value of each.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;

public final class EditorPosition implements FileEditorState {
   private long caretPage;
   private int caretOffset;
   private static int cachedIndex = -1;
   private static boolean enabled = true;

   public final long getCaretPage() {
      return this.caretPage;
   }

   public final void setCaretPage(long caretPage) {
      this.caretPage = caretPage;
   }

   public final int getCaretOffset() {
      return this.caretOffset;
   }

   public final void setCaretOffset(int caretOffset) {
      this.caretOffset = caretOffset;
   }

   public boolean canBeMergedWith(FileEditorState state, FileEditorStateLevel level) {
      return state instanceof EditorPosition ? this.caretPage == ((EditorPosition)state).caretPage && this.caretOffset == ((EditorPosition)state).caretOffset : false;
   }

   @Override
   public String toString() {
      return "[p" + this.caretPage + ",s" + this.caretOffset + "]";
   }

   public static final int getCachedIndex() {
      return cachedIndex;
   }

   public static final void setCachedIndex(int cachedIndex) {
      EditorPosition.cachedIndex = cachedIndex;
   }

   public static final boolean isEnabled() {
      return enabled;
   }

   public static final void setEnabled(boolean enabled) {
      EditorPosition.enabled = enabled;
   }

   /** Lets the platform Find, FindNext and FindPrevious actions drive the find bar of a PreviewEditor. */
   public static void install() {
      ActionManager manager = ActionManager.getInstance();
      manager.replaceAction("Find", new FindBarAction(manager.getAction("Find")));
      manager.replaceAction("FindNext", new FindStepAction(manager.getAction("FindNext"), true));
      manager.replaceAction("FindPrevious", new FindStepAction(manager.getAction("FindPrevious"), false));
   }
}
