/*
 * Attribute applier holding one changeable color, which applyAttributes writes as the background
 * of the given TextAttributes, replacing any earlier value. Until setBackground is called, the
 * color is null and null is written.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

final class BackgroundAttributeApplier implements TextAttributesApplier {
   private Color background;

   public BackgroundAttributeApplier() {
   }

   public final Color getBackground() {
      return this.background;
   }

   public final void setBackground(Color background) {
      this.background = background;
   }

   @Override
   public void applyAttributes(TextAttributes attributes) {
      attributes.setBackgroundColor(this.background);
   }
}
