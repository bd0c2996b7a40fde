// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.swing.Icon;

/** How an action shows: text, description, icon, enabled and visible state, client properties. */
public final class Presentation implements Cloneable {
    private Supplier<String> text;
    private Supplier<String> description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;
    private Map<Key<?>, Object> clientProperties = new HashMap<>();

    public Presentation() {
    }

    /**
     * Setters in this stub only store the value, unlike the platform's Presentation, which also
     * notifies its property change listeners.
     */
    public void setText(Supplier<String> text) {
        this.text = text;
    }

    public String getText() {
        return text == null ? null : text.get();
    }

    public void setDescription(Supplier<String> description) {
        this.description = description;
    }

    public String getDescription() {
        return description == null ? null : description.get();
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @SuppressWarnings("unchecked")
    public <T> T getClientProperty(Key<T> key) {
        return (T) clientProperties.get(key);
    }

    public <T> void putClientProperty(Key<T> key, T value) {
        clientProperties.put(key, value);
    }

    void copyFrom(Presentation other) {
        text = other.text;
        description = other.description;
        icon = other.icon;
    }

    @Override
    public Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.clientProperties = new HashMap<>(clientProperties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
