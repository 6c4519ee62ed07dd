// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class EditorSettings {
    public int getTabSize(Project project) { return 4; }
}
