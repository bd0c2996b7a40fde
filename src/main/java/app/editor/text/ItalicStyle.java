/*
 * Adds italic by OR-ing bit 2 into the font type, so a bold bit already set stays set.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class ItalicStyle implements TextAttributesApplier {
   ItalicStyle() {
   }

   @Override
   public void applyAttributes(TextAttributes attrs) {
      attrs.setFontType(2 | attrs.getFontType());
   }
}
