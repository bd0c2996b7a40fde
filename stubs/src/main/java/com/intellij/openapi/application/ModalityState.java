// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

public abstract class ModalityState {
    private static final ModalityState NON_MODAL = new ModalityState() {
    };

    public static ModalityState nonModal() {
        return NON_MODAL;
    }
}
