// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.HashMap;
import java.util.Map;

public class PsiManager {
    private static final Map<Project, PsiManager> instances = new HashMap<>();
    private final Project project;
    private final Map<VirtualFile, PsiFile> files = new HashMap<>();

    private PsiManager(Project project) { this.project = project; }

    public static synchronized PsiManager getInstance(Project project) {
        return instances.computeIfAbsent(project, PsiManager::new);
    }

    public synchronized PsiFile findFile(VirtualFile file) {
        if (file.isDirectory()) {
            return null;
        }
        return files.computeIfAbsent(file, f -> new PsiFile(project, f));
    }
}
