// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.containers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContainerUtil {
    private ContainerUtil() {
    }

    public static <T> List<T> createLockFreeCopyOnWriteList() {
        return new CopyOnWriteArrayList<>();
    }
}
