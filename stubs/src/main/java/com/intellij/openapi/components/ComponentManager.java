// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends Disposable {
    /** The service registered for the class, created on first request; null when none is registered. */
    <T> T getService(Class<T> serviceClass);

    MessageBus getMessageBus();

    boolean isDisposed();
}
