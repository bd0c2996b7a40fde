/*
 * A Disposable whose dispose does nothing; Companion holds an EmptyHolder instance.
 */
package app.editor.text;

import com.intellij.openapi.Disposable;

public final class NoOpDisposable implements Disposable {
   public static final EmptyHolder Companion = new EmptyHolder(null);

   @Override
   public void dispose() {
   }
}
