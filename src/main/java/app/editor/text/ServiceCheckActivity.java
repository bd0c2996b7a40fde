/*
 * Project startup activity that only schedules a check on the event dispatch thread and returns
 * Unit at once, without suspending. The check asks the project for its EditorTracker service, and
 * getService creates a service on its first request, so the tracker also starts here.
 */
package app.editor.text;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.ServicesKt;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ServiceCheckActivity implements ProjectActivity {
   public Object execute(Project project, Continuation continuation) {
      // The check runs inside invokeLater, so a missing service fails on the event dispatch
      // thread, not in execute.
      ApplicationManager.getApplication().invokeLater(() -> {
         ensureTrackerService(project);
      });
      return Unit.INSTANCE;
   }

   // Loads the tracker service for the project and fails if it is not registered.
   static final void ensureTrackerService(Project project) {
      ComponentManager manager = (ComponentManager)project;
      Class<EditorTracker> serviceClass = EditorTracker.class;
      if (manager.getService(serviceClass) == null) {
         throw ServicesKt.serviceNotFoundError(manager, serviceClass);
      }
   }
}
