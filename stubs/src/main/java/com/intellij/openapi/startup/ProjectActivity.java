// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Runs once after a project opened (a Kotlin suspend function seen from Java). */
public interface ProjectActivity {
    Object execute(Project project, Continuation<? super Unit> continuation);
}
