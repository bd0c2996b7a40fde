/*
 * A singleton holding int arrays, names decoded through ColorStyle.codec, and a message-bus Topic
 * whose listeners implement EditorChangeHandler. Its static blocks run in source order: INSTANCE
 * is set first, then the arrays and names, and last the topic. Everything is computed once at
 * class load, and the getters return the shared values.
 */
package app.editor.text;

import com.intellij.util.messages.Topic;

public final class Keys {
    static final Keys INSTANCE;

    private Keys() {
        super();
    }

    /**
     * Array getters return the stored array, not a copy, so writes by a caller are seen by every
     * other user.
     */
    public final int[] getKeyA() {
        return keyA;
    }

    public final String getNameA() {
        return nameA;
    }

    public final int[] getKeyB() {
        return keyB;
    }

    public final String getNameB() {
        return nameB;
    }

    public final int[] getKeyC() {
        return keyC;
    }

    public final int[] getKeyD() {
        return keyD;
    }

    public final int[] getKeyE() {
        return keyE;
    }

    public final String getNameC() {
        return nameC;
    }

    public final Topic getChangeTopic() {
        return changeTopic;
    }

    static {
        Keys instance = new Keys();
        INSTANCE = instance;
    }

    private static final int[] keyA;
    private static final String nameA;
    private static final int[] keyB;
    private static final String nameB;
    private static final int[] keyC;
    private static final int[] keyD;
    private static final int[] keyE;
    private static final String nameC;
    private static final Topic changeTopic;

    static {
        keyA = new int[]{56, 58, 37, 39, 37, 25, 37, 8, 52, 62, 52, 56, 21, 2, 26, 34, 2, 26, 23, 58, 52, 55, 28, 2, 6, 4, 56, 57, 56, 25, 62, 8, 68, 19, 2, 36};
        nameA = ColorStyle.codec.decodeToString(new int[]{2, 9, 3, 50});
        keyB = new int[]{56, 32, 39, 4, 23, 38, 2, 64};
        nameB = ColorStyle.codec.decodeToString(new int[]{55, 50, 3, 65});
        keyC = new int[]{72, 62};
        keyD = new int[]{6, 38, 37, 25, 62, 62, 68, 4, 39, 7, 63, 20, 36, 4, 37, 18, 23, 4, 2, 20, 2, 8, 62, 36, 23, 25, 68, 62, 56, 8, 36, 25, 36, 19, 72, 7};
        keyE = new int[]{72, 20};
        nameC = ColorStyle.codec.decodeToString(new int[]{51, 50, 28, 65, 38, 50});
        // The topic name is decoded from keyA, which must already be assigned above in this block.
        String topicName = ColorStyle.codec.decodeToString(keyA);
        // Topic.create binds the topic to EditorChangeHandler, so publishers and subscribers on it
        // call onEditorChanged.
        Topic topic = Topic.create(topicName, EditorChangeHandler.class);
        changeTopic = topic;
    }
}
