/*
 * A JPanel with the caller's FlowLayout whose insets are always JBUI.insets(16, 10), scaled for
 * the IDE, whatever border is set.
 */
package app.editor.text;

import com.intellij.util.ui.JBUI;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public final class PaddedPanel extends JPanel {
   PaddedPanel(FlowLayout flowLayout) {
      super(flowLayout);
   }

   @Override
   public Insets getInsets() {
      return JBUI.insets(16, 10);
   }
}
