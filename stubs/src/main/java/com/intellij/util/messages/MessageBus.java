// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
    MessageBusConnection connect();

    /** The connection is disconnected when the parent is disposed. */
    MessageBusConnection connect(Disposable parentDisposable);

    /** A publisher that calls every subscriber of the topic on this bus and its child buses, in the caller's thread. */
    <L> L syncPublisher(Topic<L> topic);
}
