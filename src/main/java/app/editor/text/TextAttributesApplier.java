/*
 * Writes one part of an ANSI style (a colour or a font flag) into text attributes.
 */
package app.editor.text;

import com.intellij.openapi.editor.markup.TextAttributes;

public interface TextAttributesApplier {
   void applyAttributes(TextAttributes attributes);
}
