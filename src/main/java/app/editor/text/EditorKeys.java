/*
 * Holds three IntelliJ Key objects and the names they were built from. They are shared through the
 * single INSTANCE that PreviewEditor exposes as Keys.
 */
package app.editor.text;

import com.intellij.openapi.util.Key;

public final class EditorKeys {
    static final EditorKeys INSTANCE = new EditorKeys();
    private static final String stateKeyName, zoomKeyName, pageKeyName;
    private static final Key stateKey, zoomKey, pageKey;

    private EditorKeys() { }
    public final String getStateKeyName() { return stateKeyName; }
    public final String getZoomKeyName() { return zoomKeyName; }
    public final String getPageKeyName() { return pageKeyName; }
    public final Key getStateKey() { return stateKey; }
    public final Key getZoomKey() { return zoomKey; }
    public final Key getPageKey() { return pageKey; }

    static {
        // The three names are built once at class load by ColorStyle.Companion.decodeToString.
        stateKeyName = ColorStyle.Companion.decodeToString(new int[] { 37, 40, 62, 56,
            21, 38, 6, 38, 36, 49, 56, 4, 42, 38, 56, 4, 52, 57, 52, 25, 2, 8, 37, 19, 68, 36, 36,
            35, 68, 40, 36, 36, 36, 59 });
        zoomKeyName = ColorStyle.Companion.decodeToString(new int[] { 39, 40, 36, 56, 42,
            38, 63, 38, 72, 49, 2, 4, 3, 38, 6, 4, 62, 57, 52, 25, 6, 8, 72, 19, 6, 36 });
        pageKeyName = ColorStyle.Companion.decodeToString(new int[] { 2, 7, 39, 8, 21, 38,
            37, 40, 68, 7, 36, 20, 62, 25, 26, 38, 39, 36, 6, 4, 2, 6, 2, 19, 37, 8, 62, 4, 28, 38,
            62, 49, 62, 25, 39, 38, 2, 4, 51, 38, 72, 57, 37, 4, 52, 49, 2, 40, 37, 73, 39, 38, 36,
            8, 58, 38, 62, 4, 56, 57, 62, 25, 62, 8, 6, 19, 62, 36 });
        // stateKey and zoomKey come from the Key constructor, while pageKey uses Key.create. Keys
        // are matched by instance, not by name, so callers must use these shared fields rather
        // than build new keys from the same names.
        stateKey = new Key(stateKeyName);
        zoomKey = new Key(zoomKeyName);
        pageKey = Key.create(pageKeyName);
    }
}
