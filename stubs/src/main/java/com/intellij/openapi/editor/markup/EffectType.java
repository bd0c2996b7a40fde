// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.markup;

public enum EffectType { LINE_UNDERSCORE, BOLD_LINE_UNDERSCORE }
