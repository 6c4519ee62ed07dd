// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> instances = new HashMap<>();
    private final Project project;
    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    private ToolWindowManager(Project project) { this.project = project; }

    public static synchronized ToolWindowManager getInstance(Project project) {
        return instances.computeIfAbsent(project, ToolWindowManager::new);
    }

    public ToolWindow registerToolWindow(String id, ToolWindowFactory factory) {
        ToolWindow toolWindow = new ToolWindow(id, project, factory);
        // A repeated id silently replaces the earlier window here, whereas the platform's manager
        // throws IllegalArgumentException for an id that is already registered.
        toolWindows.put(id, toolWindow);
        return toolWindow;
    }

    public ToolWindow getToolWindow(String id) { return toolWindows.get(id); }

    public Set<String> getToolWindowIdSet() { return toolWindows.keySet(); }
}
