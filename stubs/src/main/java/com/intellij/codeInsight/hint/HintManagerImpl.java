// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.LightweightHint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Shows one hint at a time under the caret line of an editor (under the top of its view when the caret is out of sight).
 * The hint goes away when another hint is shown, when a positive timeout runs out, or on the next key, mouse press
 * or focus loss in the editor. The constraint and flag bits are not told apart.
 */
public class HintManagerImpl {
    private static final HintManagerImpl INSTANCE = new HintManagerImpl();
    private Shown current;

    public static HintManagerImpl getInstanceImpl() {
        return INSTANCE;
    }

    public void showEditorHint(LightweightHint hint, Editor editor, short constraint, int flags, int timeout,
                               boolean reviveOnEditorChange) {
        if (current != null) {
            current.hide();
        }
        JComponent owner = editor.getContentComponent();
        Rectangle view = owner.getVisibleRect();
        Point caret = editor.offsetToXY(editor.getCaretModel().getOffset());
        Point at = view.contains(caret) ? caret : view.getLocation();
        at.y += owner.getFontMetrics(owner.getFont()).getHeight();
        hint.show(owner, at.x, at.y);
        current = new Shown(hint, owner, timeout);
    }

    private final class Shown extends MouseAdapter implements KeyListener, FocusListener {
        private final LightweightHint hint;
        private final JComponent owner;
        private final Timer timer;

        Shown(LightweightHint hint, JComponent owner, int timeout) {
            this.hint = hint;
            this.owner = owner;
            owner.addKeyListener(this);
            owner.addMouseListener(this);
            owner.addFocusListener(this);
            timer = new Timer(timeout, e -> hide());
            timer.setRepeats(false);
            if (timeout > 0) {
                timer.start();
            }
        }

        void hide() {
            timer.stop();
            owner.removeKeyListener(this);
            owner.removeMouseListener(this);
            owner.removeFocusListener(this);
            hint.hide();
            if (current == this) {
                current = null;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            hide();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            hide();
        }

        @Override
        public void focusLost(FocusEvent e) {
            hide();
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void focusGained(FocusEvent e) {
        }
    }
}
