/*
 * Byte tests for EncodingDetector's UTF-8 scan and the byte order mark lookup. Each test's name is
 * kept from its call site; its body is the bit pattern that call site needs.
 */
package app.editor.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ByteOrderMarks {
    ByteOrderMarks(Object marker) {
    }

    /** A continuation byte, 10xxxxxx. */
    static boolean isTwoByteLead(ByteOrderMarks marks, byte b) {
        return (b & 0xC0) == 0x80;
    }

    /** The lead of a 2-byte sequence, 110xxxxx. */
    static boolean isContinuationByte(ByteOrderMarks marks, byte b) {
        return (b & 0xE0) == 0xC0;
    }

    /** The lead of a 3-byte sequence, 1110xxxx. */
    static boolean isThreeByteSequenceLead(ByteOrderMarks marks, byte b) {
        return (b & 0xF0) == 0xE0;
    }

    /** The lead of a 4-byte sequence, 11110xxx. */
    static boolean isThreeByteLead(ByteOrderMarks marks, byte b) {
        return (b & 0xF8) == 0xF0;
    }

    /** The lead of a 5-byte sequence, 111110xx. */
    static boolean isFourByteLead(ByteOrderMarks marks, byte b) {
        return (b & 0xFC) == 0xF8;
    }

    /** The lead of a 6-byte sequence, 1111110x. */
    static boolean isSurrogateLead(ByteOrderMarks marks, byte b) {
        return (b & 0xFE) == 0xFC;
    }

    /**
     * The charset whose byte order mark starts the buffer, or null. The longest matching mark wins,
     * so FF FE 00 00 is UTF-32LE and not UTF-16LE.
     */
    Charset bomCharsetFor(byte[] bytes) {
        if (startsWith(bytes, EncodingDetector.getUtf8Bom())) return StandardCharsets.UTF_8;
        Charset found = null;
        int foundLength = 0;
        for (Object o : EncodingDetector.getBomCharsetMap().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            byte[] mark = (byte[]) entry.getValue();
            if (mark.length > foundLength && startsWith(bytes, mark)) {
                found = (Charset) entry.getKey();
                foundLength = mark.length;
            }
        }
        return found;
    }

    private static boolean startsWith(byte[] bytes, byte[] mark) {
        if (bytes.length < mark.length) return false;
        for (int i = 0; i < mark.length; i++) {
            if (bytes[i] != mark[i]) return false;
        }
        return true;
    }
}
