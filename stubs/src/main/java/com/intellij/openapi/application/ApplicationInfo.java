// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/** Facts about the running host; the stand-in reports its own version. */
public abstract class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo() {
    };

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public BuildNumber getBuild() {
        String version = ApplicationInfo.class.getPackage().getImplementationVersion();
        return new BuildNumber(version == null ? "SNAPSHOT" : version);
    }
}
