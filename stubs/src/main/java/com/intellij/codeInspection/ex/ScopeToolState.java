// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection.ex;

public class ScopeToolState {
    private final InspectionToolWrapper tool;

    public ScopeToolState(InspectionToolWrapper tool) { this.tool = tool; }

    public InspectionToolWrapper getTool() { return tool; }
}
