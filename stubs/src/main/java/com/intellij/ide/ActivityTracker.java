// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ide;

/** Told of activity that may change what actions show. */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** The stand-in's toolbars update their actions each time they show them, so there is nobody to tell. */
    public void inc() {
    }
}
