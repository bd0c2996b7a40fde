// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
    <L> void subscribe(Topic<L> topic, L handler);

    void disconnect();

    @Override
    default void dispose() {
        disconnect();
    }
}
