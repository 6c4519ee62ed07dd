// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final DataContext dataContext;
    private final Presentation presentation;

    public AnActionEvent(DataContext dataContext, Presentation presentation) {
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    public DataContext getDataContext() { return dataContext; }

    public Presentation getPresentation() { return presentation; }

    public Project getProject() { return CommonDataKeys.PROJECT.getData(dataContext); }

    public <T> T getData(DataKey<T> key) { return key.getData(dataContext); }
}
