// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection.ex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the inspections the IDE registers. */
public class InspectionProfileImpl {
    private static final InspectionProfileImpl instance = new InspectionProfileImpl();
    private final List<ScopeToolState> tools = new CopyOnWriteArrayList<>();

    public static InspectionProfileImpl getInstance() { return instance; }

    public void addTool(InspectionToolWrapper tool) { tools.add(new ScopeToolState(tool)); }

    public List<ScopeToolState> getAllTools() { return tools; }
}
