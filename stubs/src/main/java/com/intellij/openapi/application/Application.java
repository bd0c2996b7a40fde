// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
    /** Runs the task later on the Swing event thread. */
    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, ModalityState state);

    Future<?> executeOnPooledThread(Runnable action);

    boolean isDispatchThread();

    /** Runs the computation at once: the stand-in's documents hold immutable text, so reading needs no lock. */
    <T> T runReadAction(Computable<T> computation);
}
