// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

public final class BuildNumber {
    private final String text;

    public BuildNumber(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
