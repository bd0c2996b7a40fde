/*
 * Decides how to decode a byte buffer. resolveCharset first asks the companion's bomCharsetFor
 * about a byte order mark at the start of the whole buffer. Only when that returns null does it
 * scan a byte range with detectFormatInRange and map the resulting TextEncodingKind to a charset.
 * The static initializer builds the mark arrays and a charset-to-mark map, and it assigns
 * Companion last; every scan depends on Companion. The buffer, the default charset and the flag
 * are fixed at construction, and detectCharset and detectFormat are shortcuts that scan from
 * offset 0.
 */
package app.editor.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

public final class EncodingDetector {
   private final byte[] bytes;
   private final Charset charset;
   /**
    * When true, input that is pure seven-bit resolves to the caller's default charset instead of
    * US-ASCII.
    */
   private final boolean fallbackToCharset;
   private static final byte NEG_ONE = -1;
   private static final byte NEG_TWO = -2;
   /**
    * These are the signed forms of EF BB BF, the UTF-8 byte order mark.
    */
   private static final byte UTF8_BOM_0 = -17;
   private static final byte UTF8_BOM_1 = -69;
   private static final byte UTF8_BOM_2 = -65;
   private static final byte[] UTF8_BOM;
   private static final String firstCharsetName;
   private static final byte[] UTF16LE_BOM;
   private static final byte[] UTF16BE_BOM;
   private static final String secondCharsetName;
   private static final byte[] UTF32BE_BOM;
   private static final Charset utf32BeCharset;
   private static final Charset utf32LeCharset;
   private static final byte[] UTF32LE_BOM;
   private static final Map bomCharsetMap;
   public static final ByteOrderMarks Companion;
   /**
    * Only bytes 0 through 8 count as control bytes and mark the input as binary; tab (9), newline
    * and every higher value do not.
    */
   public static final int CONTROL_LIMIT = 9;

   public EncodingDetector(byte[] bytes, Charset charset, boolean fallbackToCharset) {
      this.bytes = bytes;
      this.charset = charset;
      this.fallbackToCharset = fallbackToCharset;
   }

   public final Charset getCharset() {
      return this.charset;
   }

   /**
    * The mark check ignores both offsets and always reads from the start of the buffer. SEVEN_BIT
    * gives defaultCharset or US-ASCII, depending on fallbackToCharset. INVALID_UTF8 falls back to
    * defaultCharset, VALID_UTF8 gives UTF-8, and BINARY gives null, so callers must handle a null
    * result.
    */
   public final Charset resolveCharset(int startOffset, int endOffset, Charset defaultCharset) {
      Charset bomCharset = this.getBomCharset();
      if (bomCharset != null) {
         return bomCharset;
      } else {
         switch(this.detectFormatInRange(startOffset, endOffset)) {
         case SEVEN_BIT:
            return this.fallbackToCharset ? defaultCharset : StandardCharsets.US_ASCII;
         case INVALID_UTF8:
            return defaultCharset;
         case VALID_UTF8:
            return StandardCharsets.UTF_8;
         case BINARY:
            return null;
         default:
            // No current constant reaches this branch; a new TextEncodingKind constant needs its
            // own case above.
            throw new NoWhenBranchMatchedException();
         }
      }
   }

   public final TextEncodingKind detectFormat(int endOffset) {
      return this.detectFormatInRange(0, endOffset);
   }

   // Classifies the bytes in the range as plain ASCII, valid or invalid UTF-8, or binary.
   public final TextEncodingKind detectFormatInRange(int startOffset, int endOffset) {
      boolean invalid = false;
      boolean hasNonAscii = false;
      boolean hasControl = false;
      // The end is clamped to the buffer length, so an endOffset past the end is allowed. If
      // startOffset is at or beyond the clamped end, the loop never runs and the result is
      // SEVEN_BIT.
      int end = (int)Math.min((double)this.bytes.length, (double)endOffset);

      for(int offset = startOffset; offset < end; ++offset) {
         byte first = this.bytes[offset];
         // A look-ahead byte at or past the clamped end reads as 0 instead of going out of range,
         // so a sequence cut off by endOffset is tested against zeros.
         byte second = offset + 1 >= end ? 0 : this.bytes[offset + 1];
         byte third = offset + 2 >= end ? 0 : this.bytes[offset + 2];
         byte fourth = offset + 3 >= end ? 0 : this.bytes[offset + 3];
         byte fifth = offset + 4 >= end ? 0 : this.bytes[offset + 4];
         byte sixth = offset + 5 >= end ? 0 : this.bytes[offset + 5];
         // Java bytes are signed, so a negative value is any byte of 0x80 or above. Each lead test
         // below needs its next one to five bytes to pass isTwoByteLead, and then skips over them.
         if (first < 0) {
            hasNonAscii = true;
            if (ByteOrderMarks.isContinuationByte(Companion, first)) {
               if (!ByteOrderMarks.isTwoByteLead(Companion, second)) {
                  invalid = true;
               } else {
                  ++offset;
               }
            } else if (ByteOrderMarks.isThreeByteSequenceLead(Companion, first)) {
               if (!ByteOrderMarks.isTwoByteLead(Companion, second) || !ByteOrderMarks.isTwoByteLead(Companion, third)) {
                  invalid = true;
               } else {
                  // For example, a lead at offset 4 whose two following bytes are accepted moves
                  // offset to 6, and the loop's increment then moves it to 7.
                  offset += 2;
               }
            } else if (ByteOrderMarks.isThreeByteLead(Companion, first)) {
               if (!ByteOrderMarks.isTwoByteLead(Companion, second) || !ByteOrderMarks.isTwoByteLead(Companion, third) || !ByteOrderMarks.isTwoByteLead(Companion, fourth)) {
                  invalid = true;
               } else {
                  offset += 3;
               }
            } else if (ByteOrderMarks.isFourByteLead(Companion, first)) {
               if (!ByteOrderMarks.isTwoByteLead(Companion, second) || !ByteOrderMarks.isTwoByteLead(Companion, third) || !ByteOrderMarks.isTwoByteLead(Companion, fourth) || !ByteOrderMarks.isTwoByteLead(Companion, fifth)) {
                  invalid = true;
               } else {
                  offset += 4;
               }
            } else if (ByteOrderMarks.isSurrogateLead(Companion, first)) {
               if (!ByteOrderMarks.isTwoByteLead(Companion, second) || !ByteOrderMarks.isTwoByteLead(Companion, third) || !ByteOrderMarks.isTwoByteLead(Companion, fourth) || !ByteOrderMarks.isTwoByteLead(Companion, fifth) || !ByteOrderMarks.isTwoByteLead(Companion, sixth)) {
                  invalid = true;
               } else {
                  offset += 5;
               }
            } else {
               // A negative byte that matches none of the lead tests is invalid on its own.
               invalid = true;
            }
         } else if (first < CONTROL_LIMIT) {
            hasControl = true;
            break;
         }

         if (invalid) {
            break;
         }
      }

      // Because the scan stops at the first invalid sequence or control byte, at most one of
      // invalid and hasControl is set. For example, bytes 0x41, 0x05 stop at 0x05 and return
      // BINARY, though nothing before it was non-ASCII.
      if (!hasNonAscii && !hasControl) {
         return TextEncodingKind.SEVEN_BIT;
      } else if (invalid) {
         return TextEncodingKind.INVALID_UTF8;
      } else {
         return hasControl ? TextEncodingKind.BINARY : TextEncodingKind.VALID_UTF8;
      }
   }

   public final Charset getBomCharset() {
      return Companion.bomCharsetFor(this.bytes);
   }

   public final Charset detectCharset(int endOffset) {
      // The instance's own charset serves as the default for INVALID_UTF8, and for SEVEN_BIT when
      // fallback is on.
      return this.resolveCharset(0, endOffset, this.charset);
   }

   static {
      UTF8_BOM = new byte[]{UTF8_BOM_0, UTF8_BOM_1, UTF8_BOM_2};
      firstCharsetName = ColorStyle.codec.decodeString(new int[] { 36, 22, 39, 72, 6, 17, 55, 59, 33, 51, 9, 64, 33, 53, 6, 68 });
      // -1 and -2 are the signed forms of 0xFF and 0xFE, so these arrays hold FF FE and FE FF.
      UTF16LE_BOM = new byte[]{NEG_ONE, NEG_TWO};
      UTF16BE_BOM = new byte[]{NEG_TWO, NEG_ONE};
      secondCharsetName = ColorStyle.codec.decodeString(new int[] { 39, 22, 62, 72, 72, 17, 3, 59, 51, 51, 54, 64, 68, 61, 6, 68 });
      UTF32BE_BOM = new byte[]{0, 0, NEG_TWO, NEG_ONE};
      // The names must be assigned before these lookups, and Charset.forName throws if the runtime
      // does not support a name.
      utf32BeCharset = Charset.forName(firstCharsetName);
      utf32LeCharset = Charset.forName(secondCharsetName);
      UTF32LE_BOM = new byte[]{NEG_ONE, NEG_TWO, 0, 0};
      // The keys are charsets and the values are their marks, so the map gives a mark for a
      // charset, not the other way round; the UTF-8 mark is not in it.
      bomCharsetMap = (Map)(new HashMap(4));
      bomCharsetMap.put(StandardCharsets.UTF_16LE, UTF16LE_BOM);
      bomCharsetMap.put(StandardCharsets.UTF_16BE, UTF16BE_BOM);
      bomCharsetMap.put(utf32BeCharset, UTF32BE_BOM);
      bomCharsetMap.put(utf32LeCharset, UTF32LE_BOM);
      Companion = new ByteOrderMarks(null);
   }

   public static final byte getNegOne() {
      return NEG_ONE;
   }

   public static final byte getNegTwo() {
      return NEG_TWO;
   }

   public static final byte getUtf8Bom0() {
      return UTF8_BOM_0;
   }

   public static final byte getUtf8Bom1() {
      return UTF8_BOM_1;
   }

   public static final byte getUtf8Bom2() {
      return UTF8_BOM_2;
   }

   /**
    * Each array getter returns the shared static array itself, so writing into it changes what
    * every later user sees.
    */
   public static final byte[] getUtf8Bom() {
      return UTF8_BOM;
   }

   public static final String getFirstCharsetName() {
      return firstCharsetName;
   }

   public static final byte[] getUtf16LeBom() {
      return UTF16LE_BOM;
   }

   public static final byte[] getUtf16BeBom() {
      return UTF16BE_BOM;
   }

   public static final String getSecondCharsetName() {
      return secondCharsetName;
   }

   public static final byte[] getUtf32BeBom() {
      return UTF32BE_BOM;
   }

   public static final Charset getUtf32BeCharset() {
      return utf32BeCharset;
   }

   public static final Charset getUtf32LeCharset() {
      return utf32LeCharset;
   }

   public static final byte[] getUtf32LeBom() {
      return UTF32LE_BOM;
   }

   public static final Map getBomCharsetMap() {
      return bomCharsetMap;
   }

   public static String decode(byte[] bytes, Charset charset) {
      return new String(bytes, charset);
   }
}
