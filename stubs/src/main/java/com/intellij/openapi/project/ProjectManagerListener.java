// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectOpened(Project project) {}

    default void projectClosed(Project project) {}
}
