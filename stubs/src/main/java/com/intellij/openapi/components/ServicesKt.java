// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.components;

public final class ServicesKt {
    private ServicesKt() {
    }

    public static RuntimeException serviceNotFoundError(ComponentManager componentManager, Class<?> serviceClass) {
        return new IllegalStateException("Cannot find service " + serviceClass.getName() + " (container: " + componentManager + ")");
    }
}
