// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

public interface UserDataHolder {
    <T> T getUserData(Key<T> key);

    /** A null value removes the entry. */
    <T> void putUserData(Key<T> key, T value);
}
