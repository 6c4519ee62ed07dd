// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
    private WriteCommandAction() {}

    public static void runWriteCommandAction(Project project, Runnable runnable) {
        ApplicationManager.getApplication().runWriteAction(runnable);
    }
}
