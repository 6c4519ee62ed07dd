// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.project;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
    private static final ProjectManager instance = new ProjectManager();
    private final Project defaultProject = new Project("Default", null);
    private final List<Project> openProjects = new ArrayList<>();

    public static ProjectManager getInstance() { return instance; }

    public Project getDefaultProject() { return defaultProject; }

    public synchronized Project[] getOpenProjects() { return openProjects.toArray(new Project[0]); }

    public synchronized void projectOpened(Project project) { openProjects.add(project); }

    public synchronized void projectClosed(Project project) { openProjects.remove(project); }
}
