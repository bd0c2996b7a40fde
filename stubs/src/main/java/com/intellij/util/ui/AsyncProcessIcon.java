// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.ui;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.JComponent;
import javax.swing.Timer;

/** A small spinner that turns while resumed and stands still while suspended. */
public class AsyncProcessIcon extends JComponent {
    private static final int SIZE = 16;
    private static final int STEPS = 8;
    private int step;
    private final Timer timer = new Timer(125, e -> {
        step = (step + 1) % STEPS;
        repaint();
    });

    public AsyncProcessIcon(String name) {
        setName(name);
        setPreferredSize(new Dimension(SIZE, SIZE));
        setMinimumSize(getPreferredSize());
    }

    public void resume() {
        timer.start();
    }

    public void suspend() {
        timer.stop();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.translate(getWidth() / 2.0, getHeight() / 2.0);
        for (int i = 0; i < STEPS; i++) {
            int shade = timer.isRunning() ? (i - step + STEPS) % STEPS : STEPS - 1;
            g2.setColor(new java.awt.Color(90, 90, 90, 40 + 215 * shade / (STEPS - 1)));
            g2.drawLine(0, -SIZE / 4, 0, -SIZE / 2 + 1);
            g2.rotate(2 * Math.PI / STEPS);
        }
        g2.dispose();
    }
}
