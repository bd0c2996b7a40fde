/*
 * The four results of EncodingDetector's byte scan, also exposed as a Kotlin EnumEntries list
 * built once from values().
 */
package app.editor.text;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextEncodingKind {
   SEVEN_BIT,
   VALID_UTF8,
   INVALID_UTF8,
   BINARY;

   private static final EnumEntries<TextEncodingKind> entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<TextEncodingKind> getEntries() {
      return entries;
   }
}
