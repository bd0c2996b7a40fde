/*
 * Singleton holding five encoded int arrays, one shared FileRenameListener and a mutable string
 * slot. The getters hand out the array fields themselves, so all callers see the same arrays.
 */
package app.editor.text;

import com.intellij.refactoring.listeners.RefactoringElementListener;

public final class SearchConstants {
    public static final SearchConstants instance = new SearchConstants();

    private static final int[] keyA = {58, 59};
    private static final int[] keyB = {58, 50, 38, 37, 39, 32, 72, 4, 39, 38, 37, 64, 3, 60, 26, 6, 39, 40, 9, 37};
    private static final int[] keyC = {68, 36, 39, 4, 2, 33, 39, 25, 68, 20, 36, 8, 37, 4, 56, 36, 33, 38, 68, 64, 39, 36, 56, 19, 2, 57, 52, 73, 62, 62, 39, 8, 55, 59, 37, 57, 56, 4, 62, 20, 68, 62, 36, 36, 39, 25, 36, 64, 6, 8, 23, 19, 62, 36, 54, 38, 6, 62, 37, 19, 52, 57, 72, 4};
    private static final int[] keyD = {72, 58, 6, 32, 26, 34, 54, 19, 37, 39, 37, 25, 2, 8, 37, 56, 37, 18, 52, 58, 38, 34};
    private static final int[] keyE = {58, 50, 6, 38, 23, 25, 36, 62, 2, 4, 72, 7, 2, 20, 37, 4, 37, 55, 6, 57, 26, 50, 21, 65, 26, 50};

    /**
     * Created once at class load, so every PsiFile rename reported by
     * PsiFileRenameListenerProvider goes to this same instance.
     */
    private static final RefactoringElementListener renameListener = (RefactoringElementListener) new FileRenameListener();

    /**
     * Static and therefore shared by every caller; it stays null until setCachedValue is first
     * called.
     */
    private static String cachedValue;

    private SearchConstants() {}

    public final int[] getKeyA() { return keyA; }
    public final int[] getKeyB() { return keyB; }
    public final int[] getKeyC() { return keyC; }
    public final int[] getKeyD() { return keyD; }
    public final int[] getKeyE() { return keyE; }
    public final RefactoringElementListener getRenameListener() { return renameListener; }

    public final String getCachedValue() { return cachedValue; }
    public final void setCachedValue(String v) { cachedValue = v; }

    public static int[] summaryFooter() { return TextCodec.placeholder(50); }
    public static int[] separator() { return TextCodec.placeholder(51); }
    public static int[][] secondaryMarkers() { return new int[][]{TextCodec.placeholder(52)}; }
    public static int[] signatureAlgorithm() { return TextCodec.placeholder(53); }
    public static int[] productPrefix() { return TextCodec.placeholder(54); }
    public static int[] productDataKey() { return TextCodec.placeholder(55); }
}
