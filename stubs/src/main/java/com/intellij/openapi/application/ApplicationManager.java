// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

public final class ApplicationManager {
    private static volatile Application application;

    private ApplicationManager() {
    }

    public static Application getApplication() {
        return application;
    }

    /** Installs the application, e.g. {@code ApplicationManager.setApplication(new ApplicationImpl())}. */
    public static void setApplication(Application app) {
        application = app;
    }
}
