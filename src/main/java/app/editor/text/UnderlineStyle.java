/*
 * Underlines in the current foreground color. It uses the bold underline effect when the font type
 * already has bit 1, so any bold applier must run first to get it.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;

public final class UnderlineStyle implements TextAttributesApplier {
   UnderlineStyle() {
   }

   @Override
   public void applyAttributes(TextAttributes attrs) {
      boolean bold = (attrs.getFontType() & 1) == 1;
      attrs.setEffectType(bold ? EffectType.BOLD_LINE_UNDERSCORE : EffectType.LINE_UNDERSCORE);
      attrs.setEffectColor(attrs.getForegroundColor());
   }
}
