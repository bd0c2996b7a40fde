/*
 * Attribute applier holding one changeable color, which applyAttributes writes as the foreground
 * of the given TextAttributes, replacing any earlier value. Until setForeground is called, the
 * color is null and null is written.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

final class ForegroundAttributeApplier implements TextAttributesApplier {
   private Color foreground;

   public ForegroundAttributeApplier() {
   }

   public final Color getForeground() {
      return this.foreground;
   }

   public final void setForeground(Color foreground) {
      this.foreground = foreground;
   }

   @Override
   public void applyAttributes(TextAttributes attributes) {
      attributes.setForegroundColor(this.foreground);
   }
}
