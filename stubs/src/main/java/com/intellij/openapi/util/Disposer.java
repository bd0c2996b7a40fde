// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Tree of disposables: disposing a parent disposes its registered children first, newest first. */
public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();

    private Disposer() {
    }

    public static Disposable newDisposable() {
        return () -> {
        };
    }

    public static synchronized void register(Disposable parent, Disposable child) {
        Disposable old = PARENT.put(child, parent);
        if (old != null) {
            CHILDREN.get(old).remove(child);
        }
        CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (Disposer.class) {
            children = CHILDREN.remove(disposable);
            Disposable parent = PARENT.remove(disposable);
            if (parent != null && CHILDREN.containsKey(parent)) {
                CHILDREN.get(parent).remove(disposable);
            }
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                dispose(children.get(i));
            }
        }
        // This stub calls dispose() again each time the same object is passed in, while the
        // platform's Disposer disposes an object only once.
        disposable.dispose();
    }
}
