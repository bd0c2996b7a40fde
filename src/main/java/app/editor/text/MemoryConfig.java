/*
 * Holds byte-size limits plus a set of integer tables, decoded strings and IntelliJ Keys, all
 * exposed through getters on one shared instance. When the class initializes, it reads size limits
 * from JVM system properties given in kilobytes, converts them to bytes and combines them into a
 * maximum and a minimum cache size that never change afterwards. Keys are created once in the
 * static block, so every caller shares the same Key objects. A volatile callback slot lets one
 * thread publish the provider for others to read.
 */
package app.editor.text;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public final class MemoryConfig {
    /**
     * INSTANCE is declared before the static block, so it already exists when the block calls its
     * size methods. The private constructor makes it the only instance.
     */
    public static final MemoryConfig INSTANCE = new MemoryConfig();
    private static final int[] encodedTable1 = {52, 40, 2, 7, 68, 20, 68, 25, 3, 59, 39, 56, 36, 25, 68, 33, 72, 56, 56, 38, 63, 25, 2, 33, 6, 56, 52, 8, 42, 59, 56, 64, 68, 36, 68, 19, 62, 28, 63, 25, 6, 57, 39, 4, 56, 36, 33, 59, 68, 59, 23, 4, 62, 31};
    private static final int[] encodedTable2 = {68, 40, 39, 7, 23, 20, 36, 25, 9, 59, 23, 56, 39, 25, 63, 33, 37, 56, 6, 38, 23, 25, 56, 33, 62, 56, 2, 8, 54, 59, 23, 64, 52, 38, 56, 40, 6, 25, 72, 7, 26, 59, 37, 64, 36, 36, 6, 19, 23, 28, 63, 25, 56, 57, 52, 4, 37, 36, 38, 59, 56, 59, 2, 4, 36, 31};
    private static final int[] encodedTable3 = {37, 40, 56, 7, 39, 20, 36, 25, 54, 59, 52, 20, 62, 4, 23, 51, 56, 73, 56, 4, 6, 7, 2, 62, 2, 4, 52, 20, 26, 59, 56, 57, 2, 4, 2, 8, 37, 4, 2, 62, 37, 8, 68, 4, 37, 57, 38, 59, 39, 59, 36, 4, 62, 31};
    /**
     * These decodeToString calls run in declaration order while the class initializes, so
     * ColorStyle.codec must be usable by then. An exception here surfaces as
     * ExceptionInInitializerError and leaves the class unusable.
     */
    public static final String encodedString1 = ColorStyle.codec.decodeToString(new int[]{37, 26, 72, 72, 54, 34, 56, 26, 37, 58, 23, 55, 2, 32, 37, 25, 37, 33, 36, 56, 62, 38, 68, 25, 2, 33, 2, 56, 37, 8, 23, 17, 36, 25, 62, 38, 6, 4, 37, 68, 6, 57, 39, 25, 2, 8, 39, 19, 72, 36, 6, 71, 56, 36, 63, 19, 39, 28, 6, 25, 63, 57, 6, 4, 36, 36});
    public static final String encodedString2 = ColorStyle.codec.decodeToString(new int[]{26, 29, 63, 4, 39, 7, 39, 8, 68, 4, 23, 36});
    private static final int[] encodedTable4 = {6, 40, 36, 7, 52, 20, 68, 25, 21, 59, 6, 56, 23, 25, 68, 33, 62, 56, 6, 38, 72, 25, 72, 33, 52, 56, 62, 8, 62, 4, 68, 36, 38, 59, 63, 7, 72, 19, 68, 8, 52, 25, 23, 49, 58, 59, 6, 8, 68, 36, 37, 25, 39, 33, 37, 33, 72, 4, 68, 36, 63, 4, 63, 57};
    private static final String encodedString3 = ColorStyle.codec.decodeToString(new int[]{37, 3});
    public static final int[] encodedTable5 = {68, 26, 23, 40, 72, 6, 72, 4};
    private static final int[] encodedTable6 = {42, 57, 72, 38, 63, 64, 21, 9};
    private static final int[] encodedTable7 = {28, 57, 37, 6, 6, 20, 51, 9};
    private static final int[] encodedTable8 = {72, 49, 63, 19, 39, 36, 39, 62, 63, 4, 9, 59, 68, 62, 39, 36, 72, 4, 63, 40, 2, 8, 63, 4, 55, 59, 6, 40, 23, 7, 2, 20, 37, 25, 38, 59, 23, 56, 52, 25, 6, 33, 23, 56, 37, 38, 62, 25, 39, 33, 52, 56, 36, 8, 6, 4, 68, 57, 26, 59, 36, 4, 72, 57, 6, 25, 2, 8, 62, 19, 56, 36, 42, 59, 72, 59, 56, 4, 37, 31};
    private static final int[] encodedTable9 = {42, 60, 6, 40, 42, 2, 68, 56, 63, 36, 68, 4, 63, 49, 51, 9, 54, 50, 36, 56, 62, 8, 56, 8, 72, 64, 2, 20, 33, 65, 55, 6, 42, 6, 23, 40, 37, 7, 36, 20, 63, 25, 72, 56, 37, 25, 6, 33, 72, 56, 62, 38, 62, 25, 36, 33, 36, 56, 52, 8, 62, 4, 68, 36, 38, 38, 68, 62, 39, 19, 37, 6, 42, 6, 63, 38, 23, 25, 2, 62, 72, 4, 56, 7, 62, 20, 56, 4, 36, 56, 63, 4, 56, 38, 23, 64, 51, 66, 36, 3, 3, 9};
    private static final String encodedString4 = ColorStyle.codec.decodeToString(new int[]{36, 62, 39, 40, 52, 36, 39, 4, 2, 8, 21, 59, 52, 64, 39, 40, 23, 33, 63, 4, 38, 59, 6, 7, 62, 73, 37, 6, 39, 3, 23, 4, 62, 36});
    private static final int[] encodedTable10 = {37, 18, 52, 4, 23, 33, 63, 25, 36, 20, 23, 8, 23, 4, 39, 36};
    private static final int[] encodedTable11 = {36, 40, 39, 7, 68, 20, 39, 25, 26, 59, 72, 56, 37, 25, 62, 33, 72, 56, 23, 38, 63, 25, 72, 33, 23, 56, 62, 8, 52, 4, 72, 36, 28, 59, 56, 3, 56, 25, 56, 33, 9, 59, 63, 57, 36, 40, 63, 8, 6, 40, 26, 59, 52, 28, 39, 49, 68, 25, 2, 38, 63, 4};
    private static final String encodedString5 = ColorStyle.codec.decodeToString(new int[]{2, 62, 2, 40, 52, 36, 72, 4, 2, 8, 42, 59, 56, 64, 56, 40, 56, 33, 72, 4, 51, 59, 62, 20, 37, 31, 56, 6, 37, 3, 68, 19, 36, 38, 26, 59, 63, 19, 37, 49, 23, 49, 37, 20, 36, 4, 56, 8});
    private static final int[] encodedTable12 = {23, 1, 37, 40, 23, 38, 6, 25, 52, 57, 72, 40, 62, 8, 63, 25, 36, 19, 72, 7, 51, 2, 39, 49, 62, 40, 56, 25, 39, 38, 23, 4, 72, 57};
    /**
     * This field must stay declared above the static block. If the block ran first,
     * readSizeProperty would pass a null key to System.getProperty, which throws
     * NullPointerException. The same holds for the min-page and max-cache property names.
     */
    private static final String maxPageSizeProperty = ColorStyle.codec.decodeToString(new int[]{36, 25, 37, 57, 37, 4, 56, 40, 28, 38, 39, 6, 63, 40, 37, 65, 55, 38, 72, 25, 36, 7, 52, 8, 39, 4, 37, 38, 72, 38, 56, 25, 23, 20, 37, 4, 39, 7, 36, 20, 23, 4, 55, 38, 36, 49, 36, 25, 68, 38, 56, 4, 63, 20, 56, 25, 62, 60, 23, 4});
    private static final int[] encodedTable13 = {68, 49, 39, 40, 62, 38, 2, 38, 62, 3, 39, 40, 52, 62, 62, 59, 6, 21, 72, 40, 23, 8, 56, 4};
    private static final String minPageSizeProperty = ColorStyle.codec.decodeToString(new int[]{39, 25, 63, 57, 68, 4, 6, 40, 26, 38, 39, 6, 52, 40, 23, 65, 26, 38, 2, 62, 72, 19, 36, 7, 72, 8, 39, 4, 39, 7, 56, 8, 55, 38, 52, 38, 37, 19, 62, 40, 23, 57, 58, 38, 6, 38, 56, 40, 39, 36, 37, 33, 37, 4, 51, 38, 68, 64, 23, 36, 2, 4, 68, 28, 39, 25, 39, 4, 63, 39, 21, 38, 52, 20, 62, 25, 63, 60, 39, 4});
    private static final String encodedString6 = ColorStyle.codec.decodeToString(new int[]{23, 8, 39, 36, 63, 73, 37, 4});
    /**
     * Final but assigned in the static block, not inline, so it receives its Key in the block's
     * statement order.
     */
    private static final Key emptyCacheKey;
    private static final int[] encodedTable14 = {72, 4, 36, 28, 37, 40, 52, 38, 54, 65};
    private static final String maxCacheSizeProperty = ColorStyle.codec.decodeToString(new int[]{63, 25, 39, 57, 39, 4, 56, 40, 3, 38, 2, 6, 72, 40, 68, 65, 3, 38, 52, 62, 2, 19, 62, 7, 23, 8, 6, 4, 2, 7, 2, 8, 26, 38, 36, 38, 37, 19, 63, 40, 39, 57, 54, 38, 39, 49, 37, 25, 52, 38, 36, 4, 36, 20, 39, 25, 52, 60, 39, 4});
    public static final int BYTES_PER_KB = 1024;
    public static final int DEFAULT_LIMIT_A = 2560000; //bytes
    public static final int BYTES_PER_MB = 1024 * 1024;
    private static final String encodedString7 = ColorStyle.codec.decodeToString(new int[]{28, 34, 68, 26, 56, 58, 68, 55, 9, 2, 2, 32, 68, 25, 56, 33, 36, 56, 68, 38, 68, 25, 36, 33, 63, 56, 52, 8, 68, 4, 36, 36});
    private static final int maxCacheSize;
    private static final Key scaleKey;
    private static final int[] encodedTable15 = {55, 29, 37, 19, 52, 38, 23, 38, 63, 4, 36, 62, 37, 8, 72, 25, 2, 19, 37, 7};
    public static final Key<String> keyC;
    private static final int minCacheSize;
    private static final Key table2Key;
    public static final Key<Integer> keyE;
    public static int currentSize;
    public static final int defaultScaleA = 1;
    public static final int defaultScaleB = 2;
    private static final Key table8Key;

    /**
     * Volatile, so a provider stored by setCallback on one thread is seen by getCallback on
     * another. It stays null until something is set.
     */
    public static volatile TextFileEditorProvider callback;

    static {
        emptyCacheKey = Key.create(ColorStyle.codec.decodeToString(encodedTable4));
        // With no properties set: the max page size is 2560000 and the cache default is 20971520,
        // so maxCacheSize is 20971520. If either property is negative, readSizeProperty returns
        // Integer.MAX_VALUE and this becomes Integer.MAX_VALUE.
        maxCacheSize = Math.max(
                BYTES_PER_MB * 20,
                Math.max(
                        INSTANCE.getMaxPageSize(),
                        INSTANCE.getMaxCacheSizeDefault()
                )
        );
        scaleKey = Key.create(ColorStyle.codec.decodeToString(encodedTable11));
        keyC = Key.create(ColorStyle.codec.decodeToString(encodedTable1));
        // Clamping to maxCacheSize guarantees minCacheSize <= maxCacheSize. With defaults,
        // min(2560000, 20971520) gives 2560000.
        minCacheSize = Math.min(INSTANCE.getMinPageSize(), maxCacheSize);
        table2Key = Key.create(ColorStyle.codec.decodeToString(encodedTable2));
        keyE = Key.create(ColorStyle.codec.decodeToString(encodedTable3));
        table8Key = Key.create(ColorStyle.codec.decodeToString(encodedTable8));
    }

    private static final Key<Boolean> forcePreviewKey = Key.create(ColorStyle.codec.decodeToString(TextCodec.placeholder(20)));
    private static final Key<String> fileEditorMarkerKey = Key.create(ColorStyle.codec.decodeToString(TextCodec.placeholder(21)));

    private MemoryConfig() {
    }

    public static Key<String> getEditorMarkerKey() {
        return keyC;
    }

    public static String getEditorTypeId() {
        return encodedString1;
    }

    @SuppressWarnings("unchecked")
    public static Key<VirtualFile> getSourceFileKey() {
        return scaleKey;
    }

    public static Key<Boolean> getForcePreviewKey() {
        return forcePreviewKey;
    }

    public static Key<String> getFileEditorMarkerKey() {
        return fileEditorMarkerKey;
    }

    public static String getPageOffsetAttribute() {
        return ColorStyle.codec.decodeToString(TextCodec.placeholder(22));
    }

    public static String getScrollOffsetAttribute() {
        return ColorStyle.codec.decodeToString(TextCodec.placeholder(23));
    }

    public static int[] datePrefix() {
        return TextCodec.placeholder(24);
    }

    public static int[] summaryHeader() {
        return TextCodec.placeholder(25);
    }

    public static String trueText() {
        return ColorStyle.codec.decodeToString(TextCodec.placeholder(26));
    }

    public static int[] fallbackActionId() {
        return TextCodec.placeholder(27);
    }

    public static int[] fallbackDateField() {
        return TextCodec.placeholder(28);
    }

    public static int[] statusCodeLabel() {
        return TextCodec.placeholder(29);
    }

    public static int[] retryIndexLabel() {
        return TextCodec.placeholder(30);
    }

    public static int[] certStoreType() {
        return TextCodec.placeholder(31);
    }

    /**
     * Returns the array itself, not a copy, so any change a caller makes is seen by every other
     * caller.
     */
    public final int[] getEncodedTable1() {
        return encodedTable1;
    }

    public final int[] getEncodedTable2() {
        return encodedTable2;
    }

    public final int[] getEncodedTable3() {
        return encodedTable3;
    }

    public final String getEncodedString1() {
        return encodedString1;
    }

    public final String getEncodedString2() {
        return encodedString2;
    }

    public final int[] getEncodedTable4() {
        return encodedTable4;
    }

    public final String getEncodedString3() {
        return encodedString3;
    }

    public final int[] getEncodedTable5() {
        return encodedTable5;
    }

    public final int[] getEncodedTable6() {
        return encodedTable6;
    }

    public final int[] getEncodedTable7() {
        return encodedTable7;
    }

    public final int[] getEncodedTable8() {
        return encodedTable8;
    }

    public final int[] getEncodedTable9() {
        return encodedTable9;
    }

    public final String getEncodedString4() {
        return encodedString4;
    }

    public final int[] getEncodedTable10() {
        return encodedTable10;
    }

    public final int[] getEncodedTable11() {
        return encodedTable11;
    }

    public final String getEncodedString5() {
        return encodedString5;
    }

    public final int[] getEncodedTable12() {
        return encodedTable12;
    }

    public final String getMaxPageSizeProperty() {
        return maxPageSizeProperty;
    }

    public final int[] getEncodedTable13() {
        return encodedTable13;
    }

    public final String getMinPageSizeProperty() {
        return minPageSizeProperty;
    }

    public final String getEncodedString6() {
        return encodedString6;
    }

    public final Key getEmptyCacheKey() {
        return emptyCacheKey;
    }

    public final int[] getEncodedTable14() {
        return encodedTable14;
    }

    public final String getMaxCacheSizeProperty() {
        return maxCacheSizeProperty;
    }

    public final String getEncodedString7() {
        return encodedString7;
    }

    /**
     * Fixed at class initialization, so later changes to the system properties have no effect
     * here.
     */
    public final int getMaxCacheSize() {
        return maxCacheSize;
    }

    public final Key getKeyB() {
        return scaleKey;
    }

    public final int[] getEncodedTable15() {
        return encodedTable15;
    }

    public final Key getKeyC() {
        return keyC;
    }

    public final int getMinCacheSize() {
        return minCacheSize;
    }

    public final Key getKeyD() {
        return table2Key;
    }

    public final Key getKeyE() {
        return keyE;
    }

    public final int getCurrentSize() {
        return currentSize;
    }

    public final int getDefaultScaleA() {
        return defaultScaleA;
    }

    public final int getDefaultScaleB() {
        return defaultScaleB;
    }

    public final Key getKeyF() {
        return table8Key;
    }

    public final TextFileEditorProvider getCallback() {
        return callback;
    }

    /**
     * Although this is an instance method, it writes the static field, so it replaces the callback
     * seen by every caller.
     */
    public final void setCallback(TextFileEditorProvider callback) {
        MemoryConfig.callback = callback;
    }

    /**
     * Re-reads the system property on every call, unlike the cached maxCacheSize. The default of
     * 2560000 bytes is exactly 2500 KB.
     */
    public final int getMaxPageSize() {
        return readSizeProperty(maxPageSizeProperty, DEFAULT_LIMIT_A);
    }

    /**
     * The default of 20 MB is passed to the property as 20480 KB and converts back to 20971520
     * bytes.
     */
    public final int getMaxCacheSizeDefault() {
        return readSizeProperty(maxCacheSizeProperty, BYTES_PER_MB * 20);
    }

    /**
     * Uses the same default as getMaxPageSize, so with neither property set both return 2560000.
     */
    public final int getMinPageSize() {
        return readSizeProperty(minPageSizeProperty, DEFAULT_LIMIT_A);
    }

    // The property holds kilobytes; the result is in bytes, and a negative value means no limit.
    public final int readSizeProperty(String propertyKey, int defaultValueBytes) {
        try {
            // When the property is absent, the byte default is turned into kilobytes by integer
            // division. A default of 1500 bytes would become "1" and come back as 1024 bytes.
            String kb = System.getProperty(propertyKey, String.valueOf(defaultValueBytes / BYTES_PER_KB));
            // Integer.parseInt does not trim whitespace and rejects values outside int range. Both
            // cases throw NumberFormatException and fall through to the byte default.
            int value = Integer.parseInt(kb);
            // Any negative value, such as -1, maps to Integer.MAX_VALUE before any multiplication
            // happens.
            if (value < 0) {
                return Integer.MAX_VALUE;
            }
            // The product is computed as a long so large values cannot wrap. For example, 3000000
            // KB gives 3072000000, which is clamped to 2147483647. Zero yields 0 bytes.
            return (int) Math.min((long) value * BYTES_PER_KB, Integer.MAX_VALUE);
        } catch (NumberFormatException e) {
            // Returns the byte default directly, with no kilobyte round trip. For a 1500-byte
            // default, a malformed property gives 1500 while an absent one gives 1024.
            return defaultValueBytes;
        }
    }
}
