// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A project: a folder; the default project has none. Project services take the project in their constructor. */
public class Project extends ComponentManager {
    private final String name;
    private final String basePath;

    public Project(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
    }

    public String getName() { return name; }

    public String getBasePath() { return basePath; }

    /** The project's own folder stands for its project file; the default project has none. */
    public VirtualFile getProjectFile() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    }

    @Override
    protected Object instantiate(Class<?> implClass) throws ReflectiveOperationException {
        try {
            return implClass.getDeclaredConstructor(Project.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            return super.instantiate(implClass);
        }
    }
}
