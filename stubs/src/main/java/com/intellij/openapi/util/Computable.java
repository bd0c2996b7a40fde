// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
