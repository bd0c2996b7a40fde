/*
 * Adds bold by OR-ing bit 1 into the font type, so an italic bit already set is kept.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class BoldStyle implements TextAttributesApplier {
   BoldStyle() {
   }

   @Override
   public void applyAttributes(TextAttributes attrs) {
      attrs.setFontType(1 | attrs.getFontType());
   }
}
