// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ide;

import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.messages.Topic;

/** Application topic: an IDE window was activated. */
public interface FrameStateListener {
    Topic<FrameStateListener> TOPIC = Topic.create("FrameStateListener", FrameStateListener.class);

    default void onFrameActivated(IdeFrame frame) {
    }
}
