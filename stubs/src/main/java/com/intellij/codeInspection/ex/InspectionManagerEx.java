// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.project.Project;

public class InspectionManagerEx {
    private static final InspectionManagerEx instance = new InspectionManagerEx();

    public static InspectionManagerEx getInstance(Project project) { return instance; }

    public GlobalInspectionContext createNewGlobalContext() { return new GlobalInspectionContext(); }
}
