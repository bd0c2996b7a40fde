// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
