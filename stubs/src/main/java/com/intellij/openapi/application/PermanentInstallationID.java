// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

import java.util.UUID;
import java.util.prefs.Preferences;

/** A random id made once per user and kept in the Java preferences. */
public final class PermanentInstallationID {
    private static final String KEY = "installation.id";

    private PermanentInstallationID() {
    }

    public static synchronized String get() {
        Preferences prefs = Preferences.userNodeForPackage(PermanentInstallationID.class);
        String id = prefs.get(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.put(KEY, id);
        }
        return id;
    }
}
