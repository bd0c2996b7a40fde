/*
 * Keeps fold regions collapsed: whenever a region in an enabled folding model reports being
 * expanded, it is collapsed again.
 */
package app.editor.text;

import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;

public final class FoldStateListener implements FoldingListener {
   final FoldingModelEx foldingModel;

   FoldStateListener(FoldingModelEx foldingModel) {
      super();
      this.foldingModel = foldingModel;
   }

   public void onFoldRegionStateChange(FoldRegion region) {
      if (this.foldingModel.isFoldingEnabled() && region.isExpanded()) {
         // The collapse runs inside a batch folding operation. It fires another state change, but
         // the region is then not expanded, so the listener does nothing more and does not loop.
         this.foldingModel.runBatchFoldingOperation((Runnable)(new Runnable() {
            public void run() {
               FoldStateListener.collapseRegion(region);
            }
         }));
      }

   }

   private static final void collapseRegion(FoldRegion region) {
      region.setExpanded(false);
   }
}
