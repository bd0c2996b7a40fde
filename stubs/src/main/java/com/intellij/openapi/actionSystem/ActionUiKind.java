// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

/** Where an action is shown. */
public interface ActionUiKind {
    ActionUiKind NONE = new ActionUiKind() {
    };
}
