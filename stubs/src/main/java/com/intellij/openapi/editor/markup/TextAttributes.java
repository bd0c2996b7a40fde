// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/** Colours and font style (java.awt.Font.PLAIN/BOLD/ITALIC bits) of a text range. */
public class TextAttributes {
    private Color foregroundColor;
    private Color backgroundColor;
    private Color effectColor;
    private EffectType effectType;
    private int fontType;

    public TextAttributes() {
    }

    public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
        this.fontType = fontType;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color color) {
        foregroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public Color getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(Color color) {
        effectColor = color;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * Any int is kept here; IntelliJ logs an error for a font type outside 0 to 3 and uses PLAIN
     * instead.
     */
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }
}
