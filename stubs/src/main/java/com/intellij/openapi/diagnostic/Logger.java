// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** Writes through java.util.logging under the class's name. */
public class Logger {
    private final java.util.logging.Logger delegate;

    private Logger(String name) {
        delegate = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void info(Throwable t) {
        delegate.log(Level.INFO, String.valueOf(t.getMessage()), t);
    }

    public void warn(String message) {
        delegate.warning(message);
    }

    public void warn(Throwable t) {
        delegate.log(Level.WARNING, String.valueOf(t.getMessage()), t);
    }
}
