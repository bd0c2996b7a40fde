/*
 * A Disposable whose dispose does nothing.
 */
package app.editor.text;

import com.intellij.openapi.Disposable;

public final class NoOpDisposable implements Disposable {
   @Override
   public void dispose() {
   }
}
